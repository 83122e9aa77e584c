/*
 * Draws a horizontal strip of eight same-sized photos from resources, spaced by 8dp margins, with
 * a fixed fade over the right edge. Drags and flings go through a GestureDetector to ScrollX,
 * which builds an eased animation that a Handler-posted runnable steps once per message, updating
 * m_scrollX and redrawing. After a fling ends, the runnable starts one more animation that snaps
 * to the nearest photo. A single tap is sent to EventListeners as "click". Unload recycles the
 * bitmaps and should be called when the view is discarded.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class MyGallery extends View
{
	private ArrayList<MyPhoto> m_photos = new ArrayList<MyPhoto>();
	private int		m_height;
	private GestureDetector m_gestureDetector;
	/**
	 * End x of the last photo plus trailing space; the largest scroll offset is m_widthView minus
	 * Globals.Width.
	 */
	private float	m_widthView;
	private MyAnimation m_animScrollX;
	private boolean m_moreUpdates;
	private boolean m_moreUpdatesScrollX;
	/**
	 * Set only by a fling, so the runnable snaps once when that animation ends; a slow drag does
	 * not snap.
	 */
	private boolean m_lastScrollUser;
	private final Handler m_handlerUpdateAnims = new Handler();
	/**
	 * Horizontal offset that onDraw applies by translating the canvas left.
	 */
	private float	m_scrollX;
	private int		m_fadeStart; 
	private int		m_fadeEnd;
	private Rect	m_rectFade = new Rect();
	private Paint	m_paintFade = new Paint();
		
	// constructor
  	public MyGallery(Context context_, AttributeSet attrs_)
  	{
        super(context_, attrs_);	 
        
        m_gestureDetector = new GestureDetector(new MyGestureDetector(context_));
        setOnTouchListener(m_gestureListener);
        
        m_photos = new ArrayList<MyPhoto>();
        
        // load photos
        RectF rect;
        Bitmap bmpPhoto;
        float margin = SlideUtil.DPtoFloat(8);
        float x = margin;
        float y = margin;
        float width = 0;
        float height = 0;
        // Loads eight images whose names end in 1 to 8.
        for (int i = 0; i <= 7; i++)
        {
        	bmpPhoto = SlideUtil.GetBitmap(context_, "czfx_" + String.valueOf(i + 1), Bitmap.Config.ARGB_8888);
        	// Size comes from the first bitmap and is reused for all eight. With margin m and
        	// width w, photo i starts at m + i*(w + 2m); for m=8 and w=100 that gives lefts of 8,
        	// 124, 240 and so on.
        	if (width == 0)
        	{
        		width = bmpPhoto.getWidth();
        		height = bmpPhoto.getHeight();
        		// Row height is the photo height plus one margin above and one below.
        		m_height = (int)(2f * margin + height);
        	}
        	rect = new RectF(x, y, x + width, y + height);
        	m_photos.add(new MyPhoto(rect, bmpPhoto));
        	x += width + margin + margin;
        }
        
        // With m=8 and w=100, x ends at 8 + 8*116 = 936, and 200dp of extra space is added after
        // it.
        m_widthView = x + SlideUtil.DPtoPX(200); 
    }
  	
  	public void Unload()
	{
		for (MyPhoto photo: m_photos)
		{
			try
			{
				// Skips null or already-recycled bitmaps, so a second Unload does nothing;
				// exceptions are ignored.
				if (photo.m_bitmap != null && !photo.m_bitmap.isRecycled())
				{
					photo.m_bitmap.recycle();
					photo.m_bitmap = null;
				}
			}
			catch (Exception ex) {}
		}
		m_photos.clear();
	}
	
  	private void SetScrollX(float scrollX_)
	{
		m_scrollX = scrollX_;
	}
	
	// for communicating events
 	public ArrayList<MyEventListener> EventListeners = new ArrayList<MyEventListener>();
 	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
  		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  		// Width comes from the parent's spec, and height is fixed to the photo row.
  		setMeasuredDimension(getMeasuredWidth(), m_height);
  	}
  	
  	@Override
  	public void onDraw(Canvas canvas_) 
  	{
  		canvas_.save();
		canvas_.translate(-m_scrollX, 0);
		
		for (MyPhoto photo: m_photos)
			photo.Draw(canvas_);
		m_fadeStart = SlideUtil.DPtoPX(Globals.IsPortrait ? 0 : 170);
		m_fadeEnd = SlideUtil.DPtoPX(Globals.IsPortrait ? 30 : 270);
		// Restores before drawing the fade, so the fade stays fixed to the view while the photos
		// scroll.
		canvas_.restore();
		
		// draw fade shadow on right side
		m_rectFade.set(Globals.Width - m_fadeEnd, 0, Globals.Width, m_height);
		// The gradient goes from fully transparent at Width minus fadeEnd to opaque in the same
		// color at Width minus fadeStart; in portrait the last 30dp fade fully.
		m_paintFade.setShader(SlideUtil.GetLinearGradient(Globals.Width - m_fadeEnd, 0, Globals.Width - 
			m_fadeStart, 0, 0x373739, 0xFF373739));
		canvas_.drawRect(m_rectFade, m_paintFade);
  	}
  
  	//---------------------------
  	// gesture listener
  	//---------------------------
  	View.OnTouchListener m_gestureListener = new View.OnTouchListener() 
  	{
  		public boolean onTouch(View v, MotionEvent event) 
  		{
  			return m_gestureDetector.onTouchEvent(event);
  		}
  	};  
  
  	//---------------------------
  	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
  	{
  		private Context m_context;
  		
  		public MyGestureDetector(Context context_) 
  		{ 
  			m_context = context_; 
  		}
  		
  		@Override 
  		public boolean onSingleTapUp(MotionEvent event_) 
  		{ 
  			OnEvent("click");
  			return false;
  		}
  	
  		@Override
  		public boolean onDown(MotionEvent event_) 
  		{
  			// Returning true lets the detector go on to report scroll, fling and tap for this
  			// gesture.
  			return true;
  		}

  		@Override
  		public boolean onScroll(MotionEvent event1_, MotionEvent event2_, float distanceX_, float distanceY_) 
  		{
  			// A leftward drag gives a positive distanceX and moves the strip forward; one step
  			// makes it follow the finger almost at once.
  			ScrollX(distanceX_, 1);
  			return true;
  		}
  		
  		@Override
  		public boolean onFling(MotionEvent event1_, MotionEvent event2_, float velocityX_, float velocityY_) 
  		{
  			m_lastScrollUser = true;  
  			// Half the fling velocity becomes the offset: a velocity of -2000 scrolls forward by
  			// 1000, eased over 30 steps.
  			ScrollX(-velocityX_ / 2f, 30);
  		    return true;
  		}
  		
  		public void ScrollX(float offsetX_, int steps_)
  		{
  			float targetX = m_scrollX + offsetX_;
  			// A fling aimed past either end is shortened from 30 steps to 7 (integer division).
  			if (steps_ > 4 && (targetX < 0 || targetX > m_widthView - Globals.Width))   // reduce steps if off ends
  				steps_ /= 4;
  			targetX = Math.max(targetX, 0);
  			// The lower clamp runs first, so if the content is narrower than the view, this upper
  			// clamp makes the target negative.
  			targetX = Math.min(targetX, m_widthView - Globals.Width);
		    // Replaces any running animation, starting from the current offset.
		    m_animScrollX = new EaseOutQuad(0, m_scrollX, targetX, steps_, 0);
			m_handlerUpdateAnims.post(m_runnableUpdateAnims);
  		}
  	} 

  	/**
 	 * updates animations
	 */
	private final Runnable m_runnableUpdateAnims = new Runnable()
	{
		public void run()
		{
			m_moreUpdates = false;
			
			if (m_animScrollX != null)
			{
				// Update reports whether frames remain, and calc gives the offset for this frame.
				m_moreUpdatesScrollX = m_animScrollX.Update();
			 	SetScrollX(m_animScrollX.calc());
				if (m_moreUpdatesScrollX) 
					m_moreUpdates = true;
				else
				{
					if (m_lastScrollUser)	// snap to nearest photo
					{
						m_lastScrollUser = false;
						float distance;
						float distanceClosest = 99999;
						MyPhoto photoClosest = null;
						for (MyPhoto photo: m_photos)
						{
							// Compares left edges with the scroll offset; on a tie the earlier
							// photo wins.
							distance = Math.abs(photo.Rect.left - m_scrollX);
							if (distance < distanceClosest)
							{
								distanceClosest = distance;
								photoClosest = photo;
							}
						}
						if (photoClosest != null)
							m_animScrollX = new EaseOutQuad(0, m_scrollX, photoClosest.Rect.left - 
								SlideUtil.DPtoPX(8), 10, 0);
						// Keeps the loop running for the snap. The flag is already cleared, so
						// when the snap ends the animation is set to null.
						m_moreUpdates = true;
					}	
					else
						m_animScrollX = null;
				}
			}
				
			postInvalidate();
			
			if (m_moreUpdates)
				m_handlerUpdateAnims.post(m_runnableUpdateAnims);	// call again
		}
	};
	
  	//---------------------------
  	public void OnEvent(String event_)
  	{
  		// Each listener receives its own MyEvent instance.
  		for (MyEventListener mel: EventListeners)
  			mel.OnEvent(new MyEvent(event_));
  	}
}
