/*
 * Custom view that draws one line of text, vertically centred, as a black copy 2 pixels higher
 * with a white copy drawn over it at the true position. SetText stores the string and requests a
 * redraw. m_alignH sets the horizontal alignment, and any alignment other than centre adds an 8 dp
 * inset.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

class MyTextView extends View
{
  private Paint m_paintText;
  private Rect m_rect = new Rect();
  private String m_text;
  public int m_alignH = Gravity.CENTER;

  public MyTextView(Context context) { super(context); Init(); }
  public MyTextView(Context context, AttributeSet attrs) { super(context, attrs); Init(); }

  private void Init()
  {
    m_paintText = new Paint();
    m_paintText.setTextSize(SlideUtil.DPtoPX(20));
    m_paintText.setAntiAlias(true);
    m_paintText.setTypeface(Globals.Typefaces[0]);
  }

  public void SetText(String text) { m_text = text; invalidate(); }

  @Override
  protected void onDraw(Canvas canvas)
  {
    float offsetX = m_alignH == Gravity.CENTER ? 0 : SlideUtil.DPtoPX(8);
    canvas.save();

    m_paintText.setColor(Color.BLACK);
    // The black pass goes first so the white pass paints on top of it; translating back by 2
    // before the white pass puts the white text at the unshifted position.
    canvas.translate(0, -2);
    m_rect.set(0, 0, getWidth(), getHeight());
    SlideUtil.DrawText(canvas, m_paintText, m_text, m_rect, m_alignH, Gravity.CENTER, offsetX, 0);
    canvas.translate(0, 2);

    m_paintText.setColor(Color.WHITE);
    SlideUtil.DrawText(canvas, m_paintText, m_text, m_rect, m_alignH, Gravity.CENTER, offsetX, 0);

    canvas.restore();
  }
}
