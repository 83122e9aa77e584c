package slide.fx;

/**
 * Color filter name plus three RGB split values, filled by GetColorSplit.
 */
class ColorSplit
{
	public String Color;
	public float[] Values;
}
