package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

import slide.fx.FilterProcessor;
import slide.fx.MyFilter;
import slide.store.PackManager;

/**
 * A horizontally scrolling grid of tiles, one per filter preview or pack background. Tapping
 * toggles a tile's selection and Accept stores it.
 */
public class SelectFXView extends View
{
	private ArrayList<MyView> m_views = new ArrayList<MyView>();

	private float m_widthView;
	
	private MyAnimation m_animScrollX;
	private float m_scrollX;
	private float GetScrollX()
	{
		return m_scrollX;
	}
	private void SetScrollX(float value)
	{
		m_scrollX = value;
	}

	private boolean m_moreUpdates;
	private boolean m_moreUpdatesScrollX;

    private GestureDetector m_gestureDetector;
    
    private String m_groups;
    private boolean m_allowMultiSelect;

	public ArrayList<MyEventListener> EventListeners = new ArrayList<MyEventListener>();
	
    public SelectFXView(Context context, AttributeSet attrs) 
    {
		super(context, attrs);

        m_gestureDetector = new GestureDetector(new MyGestureDetector());
        setOnTouchListener(m_gestureListener);
    }
	
    View.OnTouchListener m_gestureListener = new View.OnTouchListener() 
    {
        public boolean onTouch(View v, MotionEvent event) 
        {
            // onDown returns true, so every gesture is consumed and later move and fling events
            // keep arriving.
            if (m_gestureDetector.onTouchEvent(event)) 
                return true;
            return false;
        }
    };        

    @Override
    public void onDraw(Canvas canvas)
    {
		canvas.translate(-m_scrollX, 0);
    	    	
    	for (MyView view : m_views)
    	{
    		view.Draw(canvas);
    	}
    }
    
	private final Handler m_handlerUpdateAnims = new Handler();
	/**
	 * Advances the scroll animation and all tile animations by one frame per run. It reposts
	 * itself until nothing reports more frames.
	 */
	private final Runnable m_runnableUpdateAnims = new Runnable()
	{
		@Override
		public void run()
		{
			m_moreUpdates = false;

			// If scroll
			if (m_animScrollX != null)
			{ 
				m_moreUpdatesScrollX = m_animScrollX.Update(); 
				SetScrollX(m_animScrollX.calc());
				if (m_moreUpdatesScrollX)
				{
					m_moreUpdates = true;
				}
				else
				{
					m_animScrollX = null;
				}
			}

			// Update tiles 
			for (MyView view : m_views)
			{
				if (view.UpdateAnim())
					m_moreUpdates = true;
			}

			postInvalidate();

			if (m_moreUpdates)
			{
				m_handlerUpdateAnims.post(m_runnableUpdateAnims);
			}
		}
	};
	
	/**
	 * Needs a laid-out height, since tile size is derived from getHeight(). Groups starting with
	 * "pack_" show ten backgrounds, bg1 to bg10.
	 */
	public void Init(String groups, int picId, boolean initializeScrollPosition, boolean allowMultiSelect)
	{
		m_groups = groups;
		m_allowMultiSelect = allowMultiSelect;
		
		// Initialize lists
		ArrayList<Integer> interestingIndexes = new ArrayList<Integer>();
		HashSet<String> interestingGroups = new HashSet<String>();

		// Store the group names that we are interested in into the hash set (split by '`')
		String[] groupsSplit = m_groups.split("`");
		for (String s : groupsSplit) { interestingGroups.add(s); }
		
		boolean isPack = m_groups.startsWith("pack_");

		// If it's a pack then add 1...10 to the list
		if (isPack)
		{
			for (int i = 1; i <= 10; i++)
			{
				interestingIndexes.add(i);
			}
		}
		else
		{
			// Get all filters into a filtered list based on groups
	        for (int i = 0; i <= MyFilter.FiltersOrdered.size() - 1; i++)
	        { 
	        	if (interestingGroups.contains(MyFilter.FiltersOrdered.get(i).Group))
	        		interestingIndexes.add(i);
	        }

	        // If this is for the frame group, then add a frame color entry for -1
		    if (m_groups.equals("Frame"))
		    {
		    	// -1 marks the frame color tile and is appended last.
		    	interestingIndexes.add(-1);
		    }
		}

        ArrayList<String> selectedFX = DBManager.GetSelectedFX(this.getContext(), m_groups);
		
		HashSet<String> selectedHashSet = new HashSet<String>();
		for (String s : selectedFX) { selectedHashSet.add(s); }

		Bitmap bmpOrig = null;
		
		int widOrig;
		int heightOrig;
		
		if (isPack)
		{
			// Packs load no example picture, so this fixed 250x157 ratio sizes their tiles.
			widOrig = 250;
			heightOrig = 157;
		}
		else
		{
			// Load bitmap
        	bmpOrig = SlideUtil.GetBitmap(this.getContext(), picId, Bitmap.Config.ARGB_8888);
	        // Get bitmap dimensions
            widOrig = bmpOrig.getWidth();
	        heightOrig = bmpOrig.getHeight();
		}
        
		// Figure out how many rows
        double rowCount = isPack ? (Globals.IsPortrait ? 3 : 2) : (Globals.IsPortrait ? 2 : 1);
        
        // Figure out how many tiles per row
        int tilesPerRow = (int)Math.ceil((double)interestingIndexes.size() / rowCount);
        
        int posX = SlideUtil.DPtoPX(14);
        int posY = SlideUtil.DPtoPX(14);
        int spacing = SlideUtil.DPtoPX(14);
        
        // We want the separation on all four sides, so add spacing to the heights
        int dimY = (int)(getHeight() - (rowCount + 1) * spacing)/(int)rowCount;

        // We want to calculate the needed width based on the final height
        // Final Width is the widOrig scaled to dimY
        int dimX = (int)(((double)dimY * widOrig)/heightOrig);
        
        // Take the total number rows and add the scroll
        m_widthView = tilesPerRow * dimX + (tilesPerRow + 1) * spacing;
        
        // Now that we have the dimensions, let's create the source image 
        Bitmap bmpExample = null;
        
        if (!isPack)
        {
			// min avoids upscaling. The original is recycled only when a new bitmap was returned,
			// since the same object may come back.
			bmpExample = Bitmap.createScaledBitmap(bmpOrig, 
	        		Math.min(dimX, bmpOrig.getWidth()), 
	        		Math.min(dimY, bmpOrig.getHeight()), true);
		
			if (bmpExample != bmpOrig)
				bmpOrig.recycle();
        }

        // Now lets create the tiles
        m_views = new ArrayList<MyView>();
        int count = 0;
        Bitmap bitmap = null;
        MyFilter fx = null;
        for (Integer i : interestingIndexes)
        {
        	boolean isFrameColor = (!isPack && i < 0);

        	if (!isPack)
        	{
	        	// The frame color tile reuses the filter of the first list entry as its preview.
	        	fx = MyFilter.FiltersOrdered.get(i > -1 ? i : interestingIndexes.get(0)); // Ensures we don't go out of bounds
				bitmap = FilterProcessor.ProcessPhoto(this.getContext(), bmpExample, fx, true, false);
				
				if (isFrameColor)
				{
					Paint p = new Paint();
					// Example: sqrt(444*279) is about 352, giving a text size of 35.2 and a margin
					// of 5 px.
					p.setTextSize(((float)Math.sqrt(dimX * dimY))/10f);
					p.setAntiAlias(true);
					p.setColor(Color.WHITE);
					p.setShadowLayer(SlideUtil.StdPXtoPX(2), SlideUtil.StdPXtoPX(1), SlideUtil.StdPXtoPX(1), Color.BLACK);
					
					Canvas canvas = new Canvas(bitmap);
					int margin = (int)(Math.sqrt(dimX * dimY)/62);
					Rect outline = new Rect(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
					canvas.drawRect(outline, SlideUtil.GetPaint(Color.argb(128, 0,	0,	0)));
					SlideUtil.DrawText(canvas, p, "Choose Frame Color", outline, Gravity.CENTER, 17);
				}
        	}
			
			RectF rectFinal = new RectF(posX, posY, posX + dimX, posY + dimY);
			
			if (!isPack)
			{
				// The frame color tile is never checked, so SaveSelectedFX never stores it.
				m_views.add(new MyView(fx.Group, isFrameColor ? "FrameColor" : fx.Name, isFrameColor ? false : selectedHashSet.contains(fx.Name), rectFinal, bitmap));
			}
			else
			{
				String fileName = PackManager.Packs.get(m_groups).Sku + "/bg" + i + ".jpg";
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The asset is loaded at 1/4 width and height. If memory runs out, it retries at
				// 1/8.
				options.inSampleSize = 4;
				try { bitmap = SlideUtil.GetBitmapFromAsset(this.getContext(), fileName, options); }
				catch (OutOfMemoryError e)
				{
					options.inSampleSize = 8;
					bitmap = SlideUtil.GetBitmapFromAsset(this.getContext(), fileName, options);
				}
				
				String selectedBackground = SlideUtil.GetPreference(this.getContext(), "background_store", null);
				// Marks the background currently stored under "background_store".
				boolean isSelected = SlideUtil.CompareNullableStrings(fileName, selectedBackground);
				
				m_views.add(new MyView("Background", fileName, isSelected, rectFinal, bitmap));
			}
	        
			count++;
			posX += dimX + spacing;
        
			// After tilesPerRow tiles, start the next row at the left margin.
			if (count >= tilesPerRow)
			{
				count = 0;
				posY += dimY + spacing;
				posX = SlideUtil.DPtoPX(14);
			}
        }

        if (!isPack)
        {
	        // The scaled example is no longer needed once every tile has been processed from it.
	        bmpExample.recycle();
        }
        
        this.invalidate();
	}

	/**
	 * Frees tile bitmaps and empties the list. Recycle errors are swallowed so the remaining tiles
	 * are still freed.
	 */
	public void Unload()
	{
		for (MyView v : m_views)
		{
			try
			{
				if (v.m_bitmap != null && !v.m_bitmap.isRecycled())
				{
					v.m_bitmap.recycle();
					v.m_bitmap = null;
				}
			}
			catch (Exception ex)
			{
				// do nothing
			}
		}
		m_views.clear();
	}
	
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
    {
        @Override
        public boolean onDown(MotionEvent e) 
        {
            return true;
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float changeX, float changeY) 
        {
        	// onScroll distance is previous minus current X, so adding it makes content follow the
        	// finger. One frame applies it immediately.
        	ScrollX(changeX, 1);
        	return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
        	// Velocity is in px/s. Half of it is spread over 30 frames.
        	ScrollX(-velocityX / 2, 30); // Slow it down, since it's going too fast
        	return true;
        }

    	public void ScrollX(float deltaX, int frames)
    	{
    		float targetX = GetScrollX() + deltaX;
    		int minFrames = frames;
    		// Past either edge, the animation is shortened (30 frames become 7) before the target
    		// is clamped back to [0, m_widthView - Globals.Width], or to 0 when the tiles are
    		// narrower than the screen.
    		if (minFrames > 4)
    		{
	    		if (targetX < 0 || targetX > m_widthView-Globals.Width)
	    			minFrames /= 4; // Slow it down if we're hitting boundaries
    		}
        	
    		targetX = Math.max(Math.min(targetX, m_widthView-Globals.Width), 0);
    		
    		m_animScrollX = new EaseOutQuad(0, GetScrollX(), targetX, minFrames, 0);
    		// One chain of updates at a time: a pending one is replaced, not run beside this one.
    		m_handlerUpdateAnims.removeCallbacks(m_runnableUpdateAnims);
    		m_handlerUpdateAnims.post(m_runnableUpdateAnims);
    	}
    	
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
        	// It's a touch, not a scroll. So do image selection.
        	for (MyView v : m_views)
        	{
        		// Adds the scroll offset to turn the tap into content coordinates.
        		if (v.Rect.contains(GetScrollX() + e.getX(), e.getY()))
        		{
        			// The frame color tile opens the picker even when locked.
        			if (v.FXName.equals("FrameColor"))
        			{
        				OnEvent("frame_color");
        			}
        			else
        			{
        				if (SelectFXActivity.AllowSelectFX)
        				{
        					// Toggle it
        					if (m_allowMultiSelect) v.IsChecked = !v.IsChecked;
        					else // Radio Button
    					    {
        						// Single-select mode: tapping the checked tile unchecks it, so
        						// having none selected is possible. SelectFXActivity always passes
        						// true for allowMultiSelect.
        						for (MyView v2 : m_views)
        						{
        							if (v == v2)
        								v2.IsChecked = !v2.IsChecked;
        							else
        								v2.IsChecked = false;
        						}
    					    }
        					
        					invalidate();
        				}
        				else
        				{
        					OnEvent("clicked_locked_fx");
        				}
        			}
        			
                	return true;
        		}
        	}
        	
        	return false;
        }
    }
    
    public void SaveSelectedFX()
    {
		if (SelectFXActivity.AllowSelectFX)
		{
	        // Now go through the selected images and make note of which ones are checked
			if (m_groups.startsWith("pack_"))
			{
		        // For packs, the last checked tile wins. If none is checked, null is stored.
		        String selectedBackgroundStore = null;
				for (MyView v : m_views)
				{
					if (v.IsChecked)
					{
						selectedBackgroundStore = v.FXName;
					}
				}
				SlideUtil.SetPreference(this.getContext(), "background_store", selectedBackgroundStore);
			}
			else
			{
				// The group is cleared first, so unchecked effects drop out and only checked ones
				// are re-added.
				DBManager.ResetFXGroups(getContext(), m_groups);
				
		        for (MyView v : m_views)
				{
					if (v.IsChecked)
					{
						DBManager.SelectFX(this.getContext(), v.FXGroup, v.FXName);
					}
				}
			}
		}
    }
    
	public void OnEvent(String type)
	{
		for (MyEventListener listener : EventListeners)
    	{
    		// Each listener gets its own MyEvent.
    		listener.OnEvent(new MyEvent(type));
    	}
	}
}
