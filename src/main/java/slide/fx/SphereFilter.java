package slide.fx;

/**
 * A fisheye lens: inside the radius the centre bulges out, twice enlarged at the middle, meeting
 * the untouched image smoothly at the rim.
 */
class SphereFilter extends TransformFilter
{
	private float m_radius = 100;

	public void setRadius(float radius)
	{
		m_radius = radius;
	}

	@Override
	public void transformInverse(int x, int y, float[] out)
	{
		float dx = x - m_centreX, dy = y - m_centreY;
		float t = (float) Math.sqrt(dx * dx + dy * dy) / m_radius;
		float scale = 1;

		// g(t) = 0.5 t + t^2 - 0.5 t^3 has g(0) = 0, g(1) = 1 and slope 1 at the rim.
		if (t < 1)
			scale = 0.5f + t - 0.5f * t * t;

		out[0] = m_centreX + dx * scale;
		out[1] = m_centreY + dy * scale;
	}
}
