/*
 * Drives vertical scrolling of a view by animating ScrollY with an ease-out animation that a
 * Handler steps until it finishes, invalidating the view after each step. Drags and flings both
 * replace the current animation with one aimed at a new target, and the runnable reposts itself
 * while the animation reports more frames. When a fling passes the overscroll margin or ends, or a
 * finger lifts outside a fling, CheckOverscroll snaps ScrollY back into the 0 to MaxScroll range.
 * A small margin past the ends is allowed only while the animation is still running.
 */
package slide.photoWallpaper;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class MyScroller
{
  public float ScrollY; // Pixels.
  public float MaxScroll; // Pixels.

  private View m_view;
  private MyAnimation m_animScrollY;
  public int m_maxOverscroll; // Pixels.
  private boolean m_isFlinging;

  private final Handler m_handlerUpdateAnims = new Handler();
  /**
   * Filled in by SlideUtil.GetFlingAmounts on each fling; the same array is reused rather than
   * allocated per gesture.
   */
  private float[] m_flingValues = new float[2]; // 0 = flingPixels, 1 = duration.
  private final Runnable m_runnableUpdateAnims = new Runnable()
  {
    public void run()
    {
      boolean animScrollYHasMore = false;
      if (m_animScrollY != null) {
        animScrollYHasMore = m_animScrollY.Update();
        SetScrollY(m_animScrollY.calc());
        if (!animScrollYHasMore) m_animScrollY = null;
      }
      
      m_view.postInvalidate();
      if (animScrollYHasMore) m_handlerUpdateAnims.post(m_runnableUpdateAnims);

      // While the fling animation runs, the margin is m_maxOverscroll; once it ends, the margin is
      // zero. The first time a bounce-back starts, flinging is cleared so the check does not fire
      // again.
      if (m_isFlinging && CheckOverscroll(animScrollYHasMore))
        m_isFlinging = false;
    }
  };

  public MyScroller(View view)
  {
    m_view = view;
    m_maxOverscroll = Globals.DimensionSmall / 4;
  }

  public void SetScrollY(float scrollY) { ScrollY = scrollY; }

  public void CheckActionUp(MotionEvent evt) 
  {
    if (evt.getAction() == MotionEvent.ACTION_UP && !m_isFlinging)
      CheckOverscroll(false);
  }

  public void OnScroll(float distanceY) 
  {
    m_isFlinging = false;
    // Each drag step replaces any animation with a 1 ms one, so ScrollY effectively jumps to the
    // new position on the next handler run.
    ScrollY(ScrollY + distanceY, 1);
  }

  public void OnFling(float velocityY) 
  {
    m_isFlinging = true;
    // The velocity is negated before conversion, so the scroll offset moves opposite to the
    // reported finger velocity.
    SlideUtil.GetFlingAmounts(-velocityY, m_flingValues);
    ScrollY(ScrollY + m_flingValues[0], (int)m_flingValues[1]);
  }

  public void ScrollY(float value, int duration)
  {
    m_animScrollY = new EaseOutQuad(7, ScrollY, value, duration, 0);
    m_handlerUpdateAnims.post(m_runnableUpdateAnims);
  }

  private boolean CheckOverscroll(boolean hasAnimsOrFlinging)
  {
    int overscroll = hasAnimsOrFlinging ? m_maxOverscroll : 0;
    // Example: with m_maxOverscroll 20 and MaxScroll 0, the margin becomes 20 / 6 = 3 pixels in
    // integer division.
    if (overscroll > 0 && MaxScroll == 0) overscroll /= 6; // No content in list, minimize overscroll effect.
    if (ScrollY < -overscroll) { ScrollY(0, 20); return true; }
    if (ScrollY > MaxScroll + overscroll) { ScrollY(MaxScroll, 20); return true; }
    return false;
  }
}
