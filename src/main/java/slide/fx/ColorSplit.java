package slide.fx;

/**
 * Color filter name plus its brightness, contrast and desaturate values, filled by GetColorSplit.
 */
class ColorSplit
{
	public String Color;
	public float[] Values;
}
