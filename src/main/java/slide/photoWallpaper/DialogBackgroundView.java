package slide.photoWallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Dialog box of MessageBoxActivity. With a title it draws a 45dp title bar holding the optional
 * icon, the title and a close mark; a tap on the close mark raises a "close" event.
 */
class DialogBackgroundView extends RelativeLayout
{
	public ArrayList<MyEventListener> EventListeners = new ArrayList<MyEventListener>();

	private String m_title;
	private Drawable m_drwIcon;

	private Paint m_paintFill, m_paintOutline, m_paintLine, m_paintClose, m_paintTitle;
	private RectF m_rect = new RectF();
	private Rect m_rectTitle = new Rect();
	private RectF m_rectClose = new RectF();
	private float m_radius;
	private int m_titleHeight, m_iconSize, m_margin;

	public DialogBackgroundView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// RelativeLayout skips onDraw by default. Clearing this makes the box paint.
		setWillNotDraw(false);

		m_paintFill = new Paint();
		m_paintFill.setAntiAlias(true);
		m_paintFill.setColor(0xFF26282B);

		m_paintOutline = new Paint();
		m_paintOutline.setAntiAlias(true);
		m_paintOutline.setStyle(Paint.Style.STROKE);
		m_paintOutline.setStrokeWidth(SlideUtil.DPtoFloat(1));
		m_paintOutline.setColor(0xFF5A5D62);

		m_paintLine = new Paint();
		m_paintLine.setColor(0x40CCCCCC);
		m_paintLine.setStrokeWidth(SlideUtil.DPtoFloat(1));

		m_paintClose = new Paint();
		m_paintClose.setAntiAlias(true);
		m_paintClose.setColor(0xFFAAAAAA);
		m_paintClose.setStrokeWidth(SlideUtil.DPtoFloat(2));
		m_paintClose.setStrokeCap(Paint.Cap.ROUND);

		m_paintTitle = new Paint();
		m_paintTitle.setAntiAlias(true);
		m_paintTitle.setColor(0xFFFFFFFF);
		m_paintTitle.setTextSize(SlideUtil.DPtoPX(18));
		m_paintTitle.setTypeface(Globals.Typefaces[0]);

		m_radius = SlideUtil.DPtoFloat(12);
		m_titleHeight = SlideUtil.DPtoPX(45);
		m_iconSize = SlideUtil.DPtoPX(24);
		m_margin = SlideUtil.DPtoPX(12);
	}

	/**
	 * iconId is a drawable resource id, or -1 for no icon. A null title leaves out the title bar
	 * and the close mark.
	 */
	public void Init(Activity activity, int iconId, String title)
	{
		m_title = title;
		m_drwIcon = iconId != -1 ? activity.getResources().getDrawable(iconId) : null;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		try
		{
			float inset = SlideUtil.DPtoFloat(1);
			m_rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
			canvas.drawRoundRect(m_rect, m_radius, m_radius, m_paintFill);
			canvas.drawRoundRect(m_rect, m_radius, m_radius, m_paintOutline);

			if (m_title == null)
				return;

			int left = m_margin;
			if (m_drwIcon != null)
			{
				int top = (m_titleHeight - m_iconSize) / 2;
				m_drwIcon.setBounds(left, top, left + m_iconSize, top + m_iconSize);
				m_drwIcon.draw(canvas);
				left += m_iconSize + SlideUtil.DPtoPX(8);
			}

			// The close mark takes a square the height of the title bar at the right.
			m_rectClose.set(getWidth() - m_titleHeight, 0, getWidth(), m_titleHeight);
			m_rectTitle.set(left, 0, (int) m_rectClose.left, m_titleHeight);
			SlideUtil.DrawText(canvas, m_paintTitle, m_title, m_rectTitle, Gravity.LEFT, Gravity.CENTER);

			float half = SlideUtil.DPtoFloat(7);
			float cx = m_rectClose.centerX();
			float cy = m_rectClose.centerY();
			canvas.drawLine(cx - half, cy - half, cx + half, cy + half, m_paintClose);
			canvas.drawLine(cx - half, cy + half, cx + half, cy - half, m_paintClose);

			canvas.drawLine(m_margin, m_titleHeight, getWidth() - m_margin, m_titleHeight, m_paintLine);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only touches that start on the close mark are taken; the event fires when the finger
		// lifts there.
		if (m_title == null || !m_rectClose.contains(event.getX(), event.getY()))
			return false;

		if (event.getAction() == MotionEvent.ACTION_UP)
			OnEvent("close");
		return true;
	}

	public void OnEvent(String s)
	{
		for (MyEventListener listener : EventListeners)
			listener.OnEvent(new MyEvent(s));
	}
}
