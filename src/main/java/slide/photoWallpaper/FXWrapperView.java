package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * "Unlock To Use" banner shown over locked screens. The screens set its click listener.
 */
class FXWrapperView extends View
{
	private Paint m_paintFill, m_paintText;
	private RectF m_rect = new RectF();
	private float m_radius;

	public FXWrapperView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		m_paintFill = new Paint();
		m_paintFill.setAntiAlias(true);
		m_paintFill.setColor(0xF0257491);

		m_paintText = new Paint();
		m_paintText.setAntiAlias(true);
		m_paintText.setColor(0xFFFFFFFF);
		m_paintText.setTextSize(SlideUtil.DPtoPX(20));
		m_paintText.setFakeBoldText(true);
		m_paintText.setTypeface(Globals.Typefaces[0]);

		m_radius = SlideUtil.DPtoFloat(10);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			m_rect.set(0, 0, getWidth(), getHeight());
			canvas.drawRoundRect(m_rect, m_radius, m_radius, m_paintFill);
			SlideUtil.DrawText(canvas, m_paintText, "Unlock To Use", m_rect, Gravity.CENTER, Gravity.CENTER);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The banner is drawn with paints only, so there is no bitmap to free.
	 */
	public void Unload()
	{
	}
}
