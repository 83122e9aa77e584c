package slide.fx;

/**
 * Seen through water: pixels read from points displaced by broad, smooth noise waves.
 */
class SwimFilter extends TransformFilter
{
	private float m_scale, m_amount;

	@Override
	public void Init(int width, int height)
	{
		super.Init(width, height);
		int shortest = Math.min(width, height);
		m_scale = Math.max(shortest / 10f, 4);
		m_amount = Math.max(shortest / 40f, 2);
	}

	@Override
	public void transformInverse(int x, int y, float[] out)
	{
		float nx = x / m_scale, ny = y / m_scale;
		out[0] = x + m_amount * Noise.evaluate(nx, ny);
		out[1] = y + m_amount * Noise.evaluate(nx + 53.1f, ny + 23.9f);
	}
}
