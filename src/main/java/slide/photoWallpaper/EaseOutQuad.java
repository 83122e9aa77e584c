package slide.photoWallpaper;

/**
 * Decelerating animation from Start to Start + End.
 */
public class EaseOutQuad extends MyAnimation
{
	public EaseOutQuad(int type, float start, float end, float steps, int delay)
	{
		super(type, start, end, steps, delay);
	}

	@Override
	public float calc(float s)
	{
		float t = s / Steps;
		return -End * t * (t - 2) + Start;
	}
}
