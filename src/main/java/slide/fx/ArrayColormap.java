package slide.fx;

/**
 * A colormap held as 256 colours, filled by linear ranges between two colours; starts as a grey
 * ramp.
 */
class ArrayColormap implements Colormap
{
	private int[] m_map = new int[256];

	public ArrayColormap()
	{
		for (int i = 0; i <= 255; i++)
			m_map[i] = 0xFF000000 | (i << 16) | (i << 8) | i;
	}

	/**
	 * Entries first..last (0..255) blend from color1 to color2, alpha included.
	 */
	public void setColorRange(int firstIndex, int lastIndex, int color1, int color2)
	{
		int span = Math.max(lastIndex - firstIndex, 1);

		for (int i = firstIndex; i <= lastIndex; i++)
		{
			int f = (i - firstIndex) * 256 / span;
			int color = 0;

			for (int shift = 0; shift <= 24; shift += 8)
			{
				int c1 = color1 >> shift & 0xFF, c2 = color2 >> shift & 0xFF;
				color |= ImageMath.clamp(c1 + ((c2 - c1) * f >> 8), 0, 255) << shift;
			}

			m_map[i] = color;
		}
	}

	public int getColor(float fraction)
	{
		return m_map[ImageMath.clamp(Math.round(fraction * 255), 0, 255)];
	}
}
