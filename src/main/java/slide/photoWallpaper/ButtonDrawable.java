/*
 * Builds button backgrounds that paint their own label. GetBackground pairs a pressed and an
 * unpressed instance in a StateListDrawable, and the view switches between them by state. Each
 * instance picks its fill colour once in the constructor and then, on every draw, fills an inset
 * rounded rectangle, strokes its outline and centres the text inside it.
 */
package slide.photoWallpaper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;

/**
 * Button background that draws its own text: type 1 (Yes) is green, type 2 (No) is grey, and the
 * pressed state is darker.
 */
class ButtonDrawable extends ShapeDrawable
{
	private String m_text;
	private Paint m_paintFill, m_paintOutline, m_paintText;
	private RectF m_rect = new RectF();
	private float m_radius, m_inset;

	/**
	 * Only type 1 gets the green fill; any other type value gets the grey one.
	 */
	public ButtonDrawable(int type, String text, boolean isPressed)
	{
		// The RectShape only satisfies the ShapeDrawable constructor: onDraw ignores both the
		// shape and the paint it is handed and draws with its own three paints.
		super(new RectShape());
		m_text = text;

		m_paintFill = new Paint();
		m_paintFill.setAntiAlias(true);
		if (type == 1)
			m_paintFill.setColor(isPressed ? 0xFF1E6B2A : 0xFF2E9E3E);
		else
			m_paintFill.setColor(isPressed ? 0xFF3C3C3C : 0xFF6A6A6A);

		m_paintOutline = new Paint();
		m_paintOutline.setAntiAlias(true);
		m_paintOutline.setStyle(Paint.Style.STROKE);
		// The outline stroke is centred on the rectangle's edge, so half of its width lies outside
		// the rectangle.
		m_paintOutline.setStrokeWidth(SlideUtil.DPtoFloat(1));
		m_paintOutline.setColor(0x60FFFFFF);

		m_paintText = new Paint();
		m_paintText.setAntiAlias(true);
		m_paintText.setColor(0xFFFFFFFF);
		m_paintText.setTextSize(SlideUtil.DPtoPX(18));
		m_paintText.setTypeface(Globals.Typefaces[0]);

		m_radius = SlideUtil.DPtoFloat(8);
		// The 2dp inset keeps the rounded corners and the outside half of the 1dp outline within
		// the drawable's bounds.
		m_inset = SlideUtil.DPtoFloat(2);
	}

	/**
	 * Each call creates two new drawables, so buttons never share one instance or its bounds.
	 */
	public static Drawable GetBackground(int type, String text)
	{
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry must come first: the empty state set matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ButtonDrawable(type, text, true));
		drawable.addState(new int[] { }, new ButtonDrawable(type, text, false));
		return drawable;
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint)
	{
		// Bounds are read on every draw, so a resized button repaints to its new size without
		// needing a new drawable.
		m_rect.set(getBounds());
		m_rect.inset(m_inset, m_inset);
		// The fill goes first so that the outline is painted over its edge.
		canvas.drawRoundRect(m_rect, m_radius, m_radius, m_paintFill);
		canvas.drawRoundRect(m_rect, m_radius, m_radius, m_paintOutline);
		SlideUtil.DrawText(canvas, m_paintText, m_text, m_rect, Gravity.CENTER, Gravity.CENTER);
	}
}
