package slide.fx;

/**
 * Tone curves: a smooth, monotone where the points are, interpolation through control points,
 * sampled into a 256-entry table of 0..255 values.
 */
class Curve
{
	/**
	 * Takes x,y pairs in 0..1 with x increasing. (0,0) is added in front when the first x is
	 * above 0, and (1,1) at the end when the last x is below 1.
	 */
	public static int[] QuickCurve(float... points)
	{
		int given = points.length / 2;
		boolean addStart = points[0] > 0, addEnd = points[points.length - 2] < 1;
		int count = given + (addStart ? 1 : 0) + (addEnd ? 1 : 0);
		float[] xs = new float[count], ys = new float[count];
		int k = 0;

		if (addStart)
			k++;

		for (int i = 0; i < given; i++, k++)
		{
			xs[k] = points[i * 2];
			ys[k] = points[i * 2 + 1];
		}

		if (addEnd)
		{
			xs[k] = 1;
			ys[k] = 1;
		}

		// Secant slopes, then tangents limited so that no segment overshoots its end points.
		float[] d = new float[count - 1], m = new float[count];

		for (k = 0; k < count - 1; k++)
			d[k] = (ys[k + 1] - ys[k]) / (xs[k + 1] - xs[k]);

		m[0] = d[0];
		m[count - 1] = d[count - 2];

		for (k = 1; k < count - 1; k++)
			m[k] = (d[k - 1] * d[k] <= 0) ? 0 : (d[k - 1] + d[k]) / 2;

		for (k = 0; k < count - 1; k++)
		{
			if (d[k] == 0)
			{
				m[k] = 0;
				m[k + 1] = 0;
			}
			else
			{
				float a = m[k] / d[k], b = m[k + 1] / d[k], s = a * a + b * b;

				if (s > 9)
				{
					float t = 3 / (float) Math.sqrt(s);
					m[k] = t * a * d[k];
					m[k + 1] = t * b * d[k];
				}
			}
		}

		int[] curve = new int[256];
		k = 0;

		for (int i = 0; i <= 255; i++)
		{
			float x = i / 255f;

			while (k < count - 2 && x > xs[k + 1])
				k++;

			float h = xs[k + 1] - xs[k];
			float t = ImageMath.clamp((x - xs[k]) / h, 0, 1), t2 = t * t, t3 = t2 * t;
			float y = (2 * t3 - 3 * t2 + 1) * ys[k] + (t3 - 2 * t2 + t) * h * m[k] + (3 * t2 - 2 * t3) * ys[k + 1] + (t3 - t2) * h * m[k + 1];
			curve[i] = ImageMath.clamp(Math.round(y * 255), 0, 255);
		}

		return curve;
	}

	/**
	 * The same with x,y pairs in 0..255.
	 */
	public static int[] QuickCurveDiv(float... points)
	{
		float[] scaled = new float[points.length];

		for (int i = 0; i < points.length; i++)
			scaled[i] = points[i] / 255f;

		return QuickCurve(scaled);
	}
}
