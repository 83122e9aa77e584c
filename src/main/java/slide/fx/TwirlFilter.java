package slide.fx;

/**
 * Twists the image about its centre: half a turn at the middle, easing to none at the radius
 * (half the shorter side).
 */
class TwirlFilter extends TransformFilter
{
	private float m_radius;

	@Override
	public void Init(int width, int height)
	{
		super.Init(width, height);
		m_radius = Math.min(width, height) / 2f;
	}

	@Override
	public void transformInverse(int x, int y, float[] out)
	{
		float dx = x - m_centreX, dy = y - m_centreY;
		float t = (float) Math.sqrt(dx * dx + dy * dy) / m_radius;

		if (t >= 1)
		{
			out[0] = x;
			out[1] = y;
			return;
		}

		double turn = Math.PI * (1 - t) * (1 - t);
		float cos = (float) Math.cos(turn), sin = (float) Math.sin(turn);
		out[0] = m_centreX + dx * cos - dy * sin;
		out[1] = m_centreY + dx * sin + dy * cos;
	}
}
