package slide.fx;

/**
 * Shifts the image by (dx, dy); with wrap what leaves one edge comes back at the other.
 */
class OffsetFilter extends TransformFilter
{
	private int m_dx, m_dy;
	private boolean m_wrap;

	public OffsetFilter(int dx, int dy, boolean wrap)
	{
		m_dx = dx;
		m_dy = dy;
		m_wrap = wrap;
	}

	@Override
	public void transformInverse(int x, int y, float[] out)
	{
		int sx = x - m_dx, sy = y - m_dy;

		if (m_wrap)
		{
			sx = ((sx % m_width) + m_width) % m_width;
			sy = ((sy % m_height) + m_height) % m_height;
		}

		out[0] = sx;
		out[1] = sy;
	}
}
