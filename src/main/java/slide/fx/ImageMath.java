package slide.fx;

/**
 * Clamping helpers shared by the effects.
 */
class ImageMath
{
	public static float clamp(float x, float a, float b)
	{
		return x < a ? a : (x > b ? b : x);
	}

	public static int clamp(int x, int a, int b)
	{
		return x < a ? a : (x > b ? b : x);
	}
}
