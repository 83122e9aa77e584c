/*
 * Models one animated, checkable tile identified by FXGroup and FXName strings, holding a bitmap,
 * its on-screen rect and three animated values: alpha, checkbox alpha and scale. AddAnimation
 * queues a MyAnimation, replacing the latest queued one of the same type, and jumps the targeted
 * value to the animation's start. UpdateAnim steps each queued animation, writes the results into
 * Rect or Props, drops finished ones and reports whether any remain. Draw paints the bitmap with
 * the current alpha and scale, then a frame and a corner checkbox whose bounds are left in
 * RectCheckBoxDraw.
 */
package slide.photoWallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

class MyView
{
  public String FXGroup;
  public String FXName;
  public boolean IsChecked;
  public RectF Rect;
  public Bitmap m_bitmap;
  public ArrayList<MyAnimation> Animations = new ArrayList<MyAnimation>();
  public float[] Props;

  private Drawable m_drwCheckBoxOff;
  private Drawable m_drwCheckBoxOn;
  private Drawable m_drwCheckBox;
  private int m_checkBoxWidth;
  private int m_checkBoxHeight;
  private int m_checkBoxLeft;
  private int m_checkBoxTop;
  public RectF RectCheckBoxDraw = new RectF(0f, 0f, 0f, 0f);

  private Paint m_paint;
  private Rect m_rectBitmapSource = new Rect(0, 0, 0, 0);

  public MyView(String fxGroup, String fxName, boolean isChecked, RectF rect, Bitmap bitmap)
  {
    IsChecked = false;
    m_drwCheckBoxOff = Globals.StaticDrawables.get(R.drawable.checkbox_off);
    m_drwCheckBoxOn = Globals.StaticDrawables.get(R.drawable.checkbox_on);
    // Both checkbox states are drawn at the off drawable's intrinsic size.
    m_checkBoxWidth = m_drwCheckBoxOff.getIntrinsicWidth();
    m_checkBoxHeight = m_drwCheckBoxOff.getIntrinsicHeight();
    
    FXGroup = fxGroup;
    FXName = fxName;
    IsChecked = isChecked;
    Rect = rect;

    // Alpha, Check Alpha, Scale:
    Props = new float[] { 255f, 255f, 1f };

    m_bitmap = bitmap;
    m_paint = new Paint();
  }

  public void AddAnimation(MyAnimation anim)
  {
    synchronized (this)
    {
      // Remove latest previous animation to replace with passed in animation
      for (int i = Animations.size() - 1; i >= 0; i--)
      {
        if (Animations.get(i).Type == anim.Type) { Animations.remove(i); break; }
      }

      Animations.add(anim);

      // Reset rect to current
      boolean resetRect = true;
      float left = Rect.left;
      float top = Rect.top;
      float right = Rect.right;
      float bottom = Rect.bottom;
      // Rect edges are truncated to whole pixels, so a start value of 10.7 puts the edge at 10.
      if (anim.Type == MyAnimation.PROP_LEFT) left = (int)anim.Start;
      else if (anim.Type == MyAnimation.PROP_TOP) top = (int)anim.Start;
      else if (anim.Type == MyAnimation.PROP_RIGHT) right = (int)anim.Start;
      else if (anim.Type == MyAnimation.PROP_BOTTOM) bottom = (int)anim.Start;
      else
      {
        Props[anim.Type] = anim.Start;
        resetRect = false;
      }
      if (resetRect) Rect.set(left, top, right, bottom);
    }
  }

  /**
   * Edges are gathered into locals and applied in one Rect.set at the end, so all four change
   * together.
   */
  public boolean UpdateAnim()
  {
    float left = Rect.left;
    float top = Rect.top;
    float right = Rect.right;
    float bottom = Rect.bottom;
    boolean setRect = false;

    int i = Animations.size() - 1;
    boolean animsHaveMore = false;
    // Walking backwards lets a finished animation be removed without skipping the next one.
    for (; i >= 0; i--)
    {
      try
      {
        // The lock is taken per animation, not around the loop. An exception for one item, such as
        // an index no longer valid, is swallowed and the loop goes on.
        synchronized (this)
        {
          MyAnimation anim = Animations.get(i);
          boolean hasMore = anim.Update();
          
          if (anim.Type == MyAnimation.PROP_LEFT) { setRect = true; left = (int)anim.calc(); }
          else if (anim.Type == MyAnimation.PROP_TOP) { setRect = true; top = (int)anim.calc(); }
          else if (anim.Type == MyAnimation.PROP_RIGHT) { setRect = true; right = (int)anim.calc(); }
          else if (anim.Type == MyAnimation.PROP_BOTTOM) { setRect = true; bottom = (int)anim.calc(); }
          else Props[anim.Type] = anim.calc();

          if (hasMore) animsHaveMore = true;
          else Animations.remove(anim);
        }
      }
      catch (Exception e) { }
    }

    if (setRect) Rect.set(left, top, right, bottom);

    return animsHaveMore;
  }

  public boolean Draw(Canvas canvas) 
  {
    try 
    {
      if (m_bitmap != null && !m_bitmap.isRecycled())
      {
        // Save and restore happen only when scale is not 1, and the restore below tests the same
        // value. Scaling is about the rect's centre, so a tile grows or shrinks in place.
        if (Props[MyAnimation.PROP_SCALE] != 1)
        {
          canvas.save();
          canvas.scale(Props[MyAnimation.PROP_SCALE], Props[MyAnimation.PROP_SCALE], Rect.centerX(), Rect.centerY());
        }

        // Alpha is truncated to an int for Paint, which uses 0 to 255.
        m_paint.setAlpha((int)Props[MyAnimation.PROP_ALPHA]);

        if (m_bitmap.getWidth() == Rect.width()) canvas.drawBitmap(m_bitmap, Rect.left, Rect.top, m_paint);
        else
        {
          m_rectBitmapSource.set(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
          canvas.drawBitmap(m_bitmap, m_rectBitmapSource, Rect, m_paint);
        }

        SlideUtil.DrawFrame(canvas, 0, (int)Rect.left, (int)Rect.top, (int)Rect.right, (int)Rect.bottom, 0xFF);

        // The checkbox is skipped for the tile named "FrameColor". A null FXName throws here,
        // which the catch turns into a false return.
        if (!FXName.equals("FrameColor")) // HACK
        {
          // The checkbox sits 2 dp in from Rect's right and top edges. Example: Rect.right 300, 2
          // dp as 3 px and a 40 px box give a left edge of 300 - 3 - 40 = 257.
          m_checkBoxLeft = (int)Rect.right - SlideUtil.DPtoPX(2) - m_checkBoxWidth;
          m_checkBoxTop = (int)Rect.top + SlideUtil.DPtoPX(2);
          RectCheckBoxDraw.set(m_checkBoxLeft, m_checkBoxTop, m_checkBoxLeft + m_checkBoxWidth, m_checkBoxTop + m_checkBoxHeight);
          m_drwCheckBox = IsChecked ? m_drwCheckBoxOn : m_drwCheckBoxOff;
          m_drwCheckBox.setBounds((int)RectCheckBoxDraw.left, (int)RectCheckBoxDraw.top, (int)RectCheckBoxDraw.right, (int)RectCheckBoxDraw.bottom);
          m_drwCheckBox.setAlpha((int)Props[MyAnimation.PROP_ALPHA_CHECKBOX]);
          m_drwCheckBox.draw(canvas);
        }

        if (Props[MyAnimation.PROP_SCALE] != 1) canvas.restore();

        return true;
      }
    }
    catch(Exception e) { }
    
    return false;
  }
}
