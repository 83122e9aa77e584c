/*
 * Shows a full-screen promo screen with a swipeable photo gallery. Taps on the promo image, text,
 * bottom bar, side images (wide layout only) or a gallery single tap all call GoToCZFX, which
 * records a view and opens a market link for a result. Whatever result comes back closes the
 * screen, and onDestroy recycles the gallery bitmaps.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class GetCZFXActivity extends Activity
{
	private MyGallery m_gallery;
	
	@Override
    protected void onCreate(Bundle icicle_)
    {
        super.onCreate(icicle_);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // no title bar
        SlideUtil.InitSettingsApp(this);
        // Set before inflating the layout because MyGallery reads Globals.Width and
        // Globals.IsPortrait when it scrolls and draws.
        Globals.SetDimensions(this);
        
        setContentView(R.layout.get_czfx);
        
        m_gallery = (MyGallery)findViewById(R.id.m_gallery);
        m_gallery.EventListeners.add(m_eventListener);
         
        ((TextView)findViewById(R.id.m_tvPromo)).setTypeface(Globals.Typefaces[0]);
        
        findViewById(R.id.m_ivPromoPrice).setOnClickListener(onClickCZFX);
        findViewById(R.id.m_rlBottom).setOnClickListener(onClickCZFX);
        findViewById(R.id.m_tvPromo).setOnClickListener(onClickCZFX);
        if (!Globals.IsPortrait)	// wide layout
        {
        	findViewById(R.id.m_ivBottomLeft).setOnClickListener(onClickCZFX);
        	findViewById(R.id.m_ivBottomRight).setOnClickListener(onClickCZFX);
        }
    }
    
    View.OnClickListener onClickCZFX = new View.OnClickListener() 
	{
		public void onClick(View view_ ) 
		{
			GoToCZFX();
		}
	};
	
	private MyEventListener m_eventListener = new MyEventListener()
	{
		@Override
		public void OnEvent(MyEvent event_)
		{
			// MyGallery sends "click" from a single tap, so a drag or fling never opens the link.
			if (event_.Action.equals("click"))
				GoToCZFX();
		}
	};
    
    private void GoToCZFX()
    {
    	SlideUtil.AnalyticsRecordView("/home/show_unlock/czfx_market");
		// Request code 4 brings control back to onActivityResult when the market screen returns.
		SlideUtil.GoToMarketLinkResult(this, "slide.cameraZoom", 4);
    }
    
    @Override
	public void onActivityResult(int requestCode_, int resultCode_, Intent data_) 
    {
    	// Closes on any request code or result code.
    	finish();
    }
	
	@Override 
	public void onDestroy()
	{
	    super.onDestroy();
	    // Frees the eight photo bitmaps, which are not needed after the screen closes.
	    m_gallery.Unload();
	    SlideUtil.ClearBmpShadow();
	}
}
