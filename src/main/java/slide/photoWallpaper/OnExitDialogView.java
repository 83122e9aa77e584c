/*
 * LinearLayout container that fills its canvas with a flat near-black colour before its children
 * draw.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class OnExitDialogView extends LinearLayout
{
  private RectF m_rect;
  private Paint m_paintFill, m_paintOutline;

  private float m_radius;
  private float m_height;

  public OnExitDialogView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Without clearing this flag the layout would never call onDraw, and no background would be
    // painted.
    setWillNotDraw(false);
    
    // Radius and height are converted from dp to pixels once, in the constructor.
    m_radius = SlideUtil.DPtoFloat(16);
    m_height = SlideUtil.DPtoFloat(50);

    m_paintFill = new Paint();
    m_paintFill.setAntiAlias(true);
    m_paintOutline = new Paint();
    m_paintOutline.setAntiAlias(true);
    m_paintOutline.setStyle(Paint.Style.STROKE);
    m_paintOutline.setStrokeWidth(SlideUtil.DPtoFloat(1));
    m_rect = new RectF();
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    try
    {
      // drawColor fills the entire canvas area.
      canvas.drawColor(0xFF121314);
    }
    catch(Exception e) {}
  }
}
