/*
 * LinearLayout that fills its whole area with a vertical gradient from lighter to darker grey, top
 * to bottom, behind its children.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class OnExitBackgroundView extends LinearLayout
{
  private Paint m_paint;

  public OnExitBackgroundView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // ViewGroups skip onDraw by default; clearing this flag lets the gradient draw.
    setWillNotDraw(false);
    
    m_paint = new Paint();
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    try
    {
      // The shader is rebuilt on each draw, so it follows the view's current height.
      m_paint.setShader(SlideUtil.GetLinearGradient(0, 0, 0, getHeight(), 0xFF484848, 0xFF222222));
      canvas.drawRect(0, 0, getWidth(), getHeight(), m_paint);
    }
    catch(Exception e) {}
  }
}
