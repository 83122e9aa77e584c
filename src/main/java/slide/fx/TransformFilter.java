package slide.fx;

/**
 * A geometric distortion given by its inverse: for each output pixel, the source point to read.
 */
abstract class TransformFilter
{
	protected int m_width, m_height;
	protected float m_centreX, m_centreY;

	/**
	 * Smooth value noise about -1..1 with features one unit apart, for the noise displacements.
	 */
	protected static final Function2D Noise = new Function2D()
	{
		public float evaluate(float x, float y)
		{
			int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
			float fx = x - x0, fy = y - y0;
			fx = fx * fx * (3 - 2 * fx);
			fy = fy * fy * (3 - 2 * fy);
			float top = Lattice(x0, y0) + (Lattice(x0 + 1, y0) - Lattice(x0, y0)) * fx;
			float bottom = Lattice(x0, y0 + 1) + (Lattice(x0 + 1, y0 + 1) - Lattice(x0, y0 + 1)) * fx;
			return top + (bottom - top) * fy;
		}
	};

	private static float Lattice(int x, int y)
	{
		int h = x * 374761393 + y * 668265263;
		h = (h ^ (h >>> 13)) * 1274126177;
		return ((h ^ (h >>> 16)) & 0xFFFF) / 32767.5f - 1;
	}

	/**
	 * Sets the image size; the centre is the middle of the pixel grid, so that mirrored halves
	 * match.
	 */
	public void Init(int width, int height)
	{
		m_width = width;
		m_height = height;
		m_centreX = (width - 1) / 2f;
		m_centreY = (height - 1) / 2f;
	}

	/**
	 * Writes the source point of output pixel (x, y) into out[0], out[1].
	 */
	public abstract void transformInverse(int x, int y, float[] out);
}
