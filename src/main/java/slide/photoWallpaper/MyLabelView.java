/*
 * Draws one line of bold text, left-aligned and vertically centred within its padding, with a
 * black copy offset behind it as a shadow. The height is fixed at 24dp plus the vertical padding,
 * and the width comes from the parent. SetText stores the text and requests a redraw. Text that
 * starts with "PHOTO FX" also gets a badge image drawn after it.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

class MyLabelView extends View
{
    private String m_text;
    private Paint m_paintText;
    private Rect m_rect = new Rect();
    /**
     * This measuring rect is static and shared by all instances. It is only written and read
     * within a single onDraw.
     */
    private static Rect m_rectTextMeasure = new Rect();

    public MyLabelView(Context context)
    {
        super(context);
        Init();
    }

    private void Init()
    {
        m_paintText = new Paint();
        m_paintText.setTextSize(SlideUtil.DPtoPX(14));
        m_paintText.setAntiAlias(true);
        m_paintText.setFakeBoldText(true);
        m_paintText.setTypeface(Globals.Typefaces[0]);
    }

    public void SetText(String text)
    {
        m_text = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, at density 2.0 with 16px top padding and 8px bottom padding the height is
        // 16 + 48 + 8 = 72px, whatever height the parent offered.
        setMeasuredDimension(getMeasuredWidth(), getPaddingTop() + SlideUtil.DPtoPX(24) + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Dark shadow first, then the text itself two pixels lower
        canvas.save();
        m_paintText.setColor(Color.BLACK);
        // Both passes use the same rect, so the only difference between shadow and text is the 2px
        // vertical shift.
        canvas.translate(0, -2);
        m_rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        SlideUtil.DrawText(canvas, m_paintText, m_text, m_rect, Gravity.LEFT, Gravity.CENTER);
        canvas.translate(0, 2);
        m_paintText.setColor(0xFF8792A4);
        SlideUtil.DrawText(canvas, m_paintText, m_text, m_rect, Gravity.LEFT, Gravity.CENTER);
        canvas.restore();

        // SetText must have been called before the first draw, because the text is read here
        // without a null check.
        if (m_text.startsWith("PHOTO FX"))
        {
            m_paintText.getTextBounds(m_text, 0, m_text.length(), m_rectTextMeasure);
            // The badge starts 10dp past the measured right edge of the text and 6dp below the top
            // padding, at its intrinsic size.
            int left = getPaddingLeft() + m_rectTextMeasure.right + SlideUtil.DPtoPX(10);
            int top = getPaddingTop() + SlideUtil.DPtoPX(6);
            Drawable drawable = Globals.StaticDrawables.get(R.drawable.powered_by_czfx);
            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
    }
}
