/*
 * Builds the background for one list row: an optional fill when pressed or selected, a thick line
 * at the top of the first row, a thin separator under every row except the last, and an optional
 * right-pointing arrow. GetBackground pairs a pressed and an unpressed instance in a
 * StateListDrawable, so the view's press state chooses which one draws. onDraw recomputes all
 * geometry from the current bounds on every call, so the drawable follows size changes.
 */
package slide.photoWallpaper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

class ListDrawable extends ShapeDrawable
{
    /**
     * One arrow drawable and its intrinsic size are shared by every instance; each draw resets its
     * bounds before drawing, so the last caller's bounds never leak into the next draw.
     */
    private static Drawable m_drwArrow = Globals.StaticDrawables.get(R.drawable.arrow_right);

    private static int m_arrowWidth = m_drwArrow.getIntrinsicWidth();
    private static int m_arrowHeight = m_drwArrow.getIntrinsicHeight();

    private boolean m_isPressed, m_isSelected, m_isTop, m_isBottom, m_showArrow;
    private int m_left, m_top, m_right, m_bottom;
    private Paint m_paintFill, m_paintLine, m_paintLineThick;
    private Rect m_rect = new Rect();
    private int m_topOffset, m_bottomOffset;

    private int m_arrowRight, m_arrowLeft, m_arrowTop, m_arrowBottom, m_arrowCenterY;

    public ListDrawable(boolean isPressed, boolean isTop, boolean isBottom, boolean showArrow, boolean isSelected)
    {
        super(new RectShape());
        m_isPressed = isPressed;
        m_isSelected = isSelected;
        m_isTop = isTop;
        m_isBottom = isBottom;
        m_showArrow = showArrow;


        m_paintFill = new Paint();
        // The fill colour is set only when pressed or selected, and onDraw fills only in those
        // same two cases; pressed wins when both flags are true.
        if (isPressed)
            m_paintFill.setColor(0xFF257491);
        else if (isSelected)
            m_paintFill.setColor(0x30D3E1FE);

        m_paintLine = new Paint();
        m_paintLine.setColor(0x40CCCCCC);
        m_paintLine.setStyle(Paint.Style.STROKE);
        m_paintLine.setAntiAlias(true);
        // On screens denser than 1.0 the separator is 2px rather than 1px, and the top line is 3px
        // rather than 2px.
        m_paintLine.setStrokeWidth((Globals.DisplayMetrics.density > 1.0f) ? 2.0f : 1.0f);

        m_paintLineThick = new Paint();
        m_paintLineThick.setColor(0x40CCCCCC);
        m_paintLineThick.setStyle(Paint.Style.STROKE);
        m_paintLineThick.setAntiAlias(true);
        m_paintLineThick.setStrokeWidth((Globals.DisplayMetrics.density > 1.0f) ? 3.0f : 2.0f);


        // The top line moves down by 2px on dense screens so its thicker stroke is not clipped at
        // the top edge.
        m_topOffset = (Globals.DisplayMetrics.density > 1.0f) ? 2 : 1;
        m_bottomOffset = 1;
    }

    public static Drawable GetBackground(boolean isTop, boolean isBottom, boolean showArrow, boolean isSelected)
    {
        StateListDrawable drawable = new StateListDrawable();
        // Order matters: the empty state set matches every state, so it has to come after the
        // pressed entry or the pressed drawable would never be chosen.
        drawable.addState(new int[]{ android.R.attr.state_pressed }, new ListDrawable(true, isTop, isBottom, showArrow, isSelected));
        drawable.addState(new int[] { }, new ListDrawable(false, isTop, isBottom, showArrow, isSelected));
        return drawable;
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint)
    {
        m_left = 0;
        m_top = 0;
        m_right = getBounds().right;
        m_bottom = getBounds().bottom;
    
        // The row is inset 4dp from each side, and the fill stops 1px above the bottom so it does
        // not cover the separator.
        m_left += SlideUtil.DPtoPX(4);
        m_right -= SlideUtil.DPtoPX(4);
        m_rect.set(m_left, m_top, m_right, m_bottom - 1);

        if (m_isPressed || m_isSelected)
        {
            canvas.drawRect(m_rect, m_paintFill);
        }
        
        
        if (m_isTop)
        {
            canvas.drawLine(m_left, m_top + m_topOffset, m_right, m_top + m_topOffset, m_paintLineThick);
        }
        
        // The separator is skipped for the last row, where the list's own edge closes the group.
        if (! m_isBottom)
        {
            canvas.drawLine(m_left, m_bottom - m_bottomOffset, m_right, m_bottom - m_bottomOffset, m_paintLine);
        }
        
        if (m_showArrow)
        {
            // The arrow sits 12dp inside the inset right edge and is centred vertically. For
            // example, bounds 60px tall and an arrow 20px high give centre 30, top 20 and bottom
            // 40; an odd height of 15 gives a 14px box because the half is truncated.
            m_arrowRight = m_right - SlideUtil.DPtoPX(12);
            m_arrowLeft = m_arrowRight - m_arrowWidth;
            m_arrowCenterY = (m_top + m_bottom) / 2;
            m_arrowTop = m_arrowCenterY - (m_arrowHeight / 2);
            m_arrowBottom = m_arrowCenterY + (m_arrowHeight / 2);

            m_drwArrow.setBounds(m_arrowLeft, m_arrowTop, m_arrowRight, m_arrowBottom);
            m_drwArrow.draw(canvas);
        }
    }
}
