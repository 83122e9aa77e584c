/*
 * Draws a fixed 180×130 dp dark rounded panel with a status line near its bottom. Above the text
 * it shows either a white checkmark or a ring of twelve ticks whose brightness fades behind a
 * rotating head. onDraw advances m_angle by 10 degrees and calls invalidate, so the ring keeps
 * redrawing for as long as the view is drawn. SetStatus uses postInvalidate, so it can be called
 * from a non-UI thread.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class HourglassView extends View {
	
	private String m_status;
	private boolean m_isFinished;
	private float m_angle;
	
	private Paint m_paintFill;
	private Paint m_paintHourglass;
	private Paint m_paintFinished;
	private Paint m_paintText;
	
	public HourglassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_status = "Please wait";
		m_isFinished = false;
		m_angle = 180;
		m_paintFill = new Paint();
		// Black at alpha 0xc0.
		m_paintFill.setColor(0xc0000000);
		m_paintFill.setAntiAlias(true);
    	m_paintHourglass = new Paint();
    	m_paintHourglass.setStyle(Paint.Style.STROKE);
    	m_paintHourglass.setStrokeWidth(SlideUtil.DPtoFloat(5));
    	m_paintHourglass.setStrokeCap(Paint.Cap.ROUND);
    	m_paintHourglass.setAntiAlias(true);
    	m_paintFinished = new Paint();
    	m_paintFinished.setColor(Color.WHITE);
    	m_paintFinished.setStyle(Paint.Style.STROKE);
    	m_paintFinished.setStrokeWidth(SlideUtil.DPtoFloat(8));
    	m_paintFinished.setAntiAlias(true);
    	m_paintText = new Paint();
    	m_paintText.setTextSize(SlideUtil.DPtoPX(16));	        	
    	m_paintText.setColor(Color.WHITE);
    	m_paintText.setAntiAlias(true);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and always requests 180×130 dp.
		setMeasuredDimension(SlideUtil.DPtoPX(180), SlideUtil.DPtoPX(130));
	}

	public void SetStatus(String status, boolean isFinished) {
		m_status = status;
		m_isFinished = isFinished;
		postInvalidate();
	}
	
	@Override 
	public void onDraw(Canvas canvas) {
		
		// draw roundrect background
		float rxy = SlideUtil.DPtoFloat(16);
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), rxy, rxy, m_paintFill);
		
		// draw the hour glass
		float x0 = getWidth()/2;
		// Centre of both the checkmark and the ring of ticks, 50 dp from the top.
		float y0 = SlideUtil.DPtoPX(50);
		if (m_isFinished) {
	    	// white checkmark
	    	Path path = new Path();
			path.moveTo(x0 + SlideUtil.DPtoPX(-18), y0);
			path.lineTo(x0 + SlideUtil.DPtoPX(-6), y0 + SlideUtil.DPtoPX(12));
			path.lineTo(x0 + SlideUtil.DPtoPX(18), y0 - SlideUtil.DPtoPX(12));
			canvas.save();
			canvas.drawPath(path, m_paintFinished);
			canvas.restore();
		} else {
			// hourglass timer
			float r1 = SlideUtil.DPtoPX(25);
			float r2 = SlideUtil.DPtoPX(33);
			// a runs over 0, 30, …, 330: twelve ticks. Each one is drawn from y = 25 dp to 33 dp,
			// then rotated about (x0, y0).
			for (float a=0; a<=330; a+=30) {
				canvas.save();
				canvas.rotate(a, x0, y0);
				// Ticks ahead of the head get 360 subtracted, so m_angle - a2 is how far behind
				// the head they are, in 0–360. With m_angle 180: tick 180 gets alpha 255, tick 0
				// gets 127, and tick 210 (a2 = -150, 330 behind) gets 21.
				float a2 = (a>m_angle ? a-360 : a); 
				int alpha = (int) ((360 - (m_angle - a2)) * (255/360f)); // variable alpha
				m_paintHourglass.setColor(Color.argb(alpha, 255, 255, 255));
				canvas.drawLine(x0, r1, x0, r2, m_paintHourglass);
				canvas.restore();
			}
		}
		
		// draw status text
		Rect rBar = new Rect(0, SlideUtil.DPtoPX(70), getWidth(), getHeight());
        SlideUtil.DrawText(canvas, m_paintText, m_status, rBar, Gravity.CENTER, Gravity.CENTER);
        
		// we are animating, prepare for next
		m_angle += 10;
		// Keeps the angle in 0–350 in steps of 10.
		if (m_angle >= 360) m_angle -= 360;
		// Requesting a redraw from inside onDraw is what keeps the animation running.
		invalidate();
    }

}
