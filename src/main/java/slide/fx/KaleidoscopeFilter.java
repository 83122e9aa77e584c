package slide.fx;

/**
 * Folds the image around its centre into eight mirrored copies of one source wedge.
 */
class KaleidoscopeFilter extends TransformFilter
{
	private static final double WEDGE = Math.PI / 4;

	@Override
	public void transformInverse(int x, int y, float[] out)
	{
		float dx = x - m_centreX, dy = y - m_centreY;
		double distance = Math.sqrt(dx * dx + dy * dy);
		double angle = Math.atan2(dy, dx) + Math.PI;
		angle = angle % (2 * WEDGE);

		if (angle > WEDGE)
			angle = 2 * WEDGE - angle;

		// The source wedge points up from the centre.
		angle -= Math.PI / 2 + WEDGE / 2;
		out[0] = Reflect(m_centreX + (float) (distance * Math.cos(angle)), m_width - 1);
		out[1] = Reflect(m_centreY + (float) (distance * Math.sin(angle)), m_height - 1);
	}

	/**
	 * Points past an edge are mirrored back inside 0..max, so the wedge never reads a smeared
	 * edge.
	 */
	private static float Reflect(float v, int max)
	{
		v = Math.abs(v) % (2 * max);
		return v > max ? 2 * max - v : v;
	}
}
