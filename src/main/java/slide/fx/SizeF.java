package slide.fx;

/**
 * Plain width and height pair, used for scaled overlay sizes.
 */
class SizeF
{
	public float Width;
	public float Height;
	public SizeF(float width, float height)
	{
		Width = width;
		Height = height;
	}
}
