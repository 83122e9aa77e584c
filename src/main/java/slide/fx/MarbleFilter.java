package slide.fx;

/**
 * Frosted glass: each pixel reads from a point displaced by fine noise, a few pixels away.
 */
class MarbleFilter extends TransformFilter
{
	private float m_scale, m_amount;

	@Override
	public void Init(int width, int height)
	{
		super.Init(width, height);
		int shortest = Math.min(width, height);
		m_scale = Math.max(shortest / 250f, 1.5f);
		m_amount = Math.max(shortest / 120f, 2);
	}

	@Override
	public void transformInverse(int x, int y, float[] out)
	{
		float nx = x / m_scale, ny = y / m_scale;
		out[0] = x + m_amount * Noise.evaluate(nx, ny);
		out[1] = y + m_amount * Noise.evaluate(nx + 37.3f, ny + 11.7f);
	}
}
