package slide.fx;

/**
 * The rainbow: 0 is red, then yellow, green, cyan and blue, up to magenta at 1.
 */
class SpectrumColormap implements Colormap
{
	public int getColor(float fraction)
	{
		// Hue 0..300 degrees in six sectors of 60; within a sector one channel ramps.
		float hue = ImageMath.clamp(fraction, 0, 1) * 300 / 60;
		int sector = Math.min((int) hue, 4);
		int up = Math.round((hue - sector) * 255), down = 255 - up;
		int r, g, b;

		switch (sector)
		{
			case 0: r = 255; g = up; b = 0; break;
			case 1: r = down; g = 255; b = 0; break;
			case 2: r = 0; g = 255; b = up; break;
			case 3: r = 0; g = down; b = 255; break;
			default: r = up; g = 0; b = 255; break;
		}

		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
