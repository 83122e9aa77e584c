package slide.fx;

/**
 * Pinches the image toward its centre (amount above 0) or swells the centre out (below 0),
 * within a circle reaching the farther edge.
 */
class PinchFilter extends TransformFilter
{
	private float m_amount, m_radius;

	public PinchFilter(float amount)
	{
		m_amount = amount;
	}

	@Override
	public void Init(int width, int height)
	{
		super.Init(width, height);
		m_radius = Math.max(m_centreX, m_centreY);
	}

	@Override
	public void transformInverse(int x, int y, float[] out)
	{
		float dx = x - m_centreX, dy = y - m_centreY;
		float t = (float) Math.sqrt(dx * dx + dy * dy) / m_radius;
		// Source distance is the output distance times 1 + amount at the centre, easing to 1 at
		// the rim; monotone for amounts from -1 to 1.
		float scale = t < 1 ? 1 + m_amount * (1 - t) * (1 - t) : 1;
		out[0] = m_centreX + dx * scale;
		out[1] = m_centreY + dy * scale;
	}
}
