/*
 * Edits one integer preference through a seek bar, configured entirely by intent extras: title,
 * description, the preference key in "setting" and the starting value in "selected". The displayed
 * value is progress times ten as a percentage. Accept stays disabled until progress changes, then
 * stores the raw progress under the key and returns RESULT_OK, while Reject only finishes. For the
 * photo_size setting without the full version, a grey-out layer and an unlock prompt cover the
 * screen and no ad is loaded.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarActivity extends Activity implements SeekBar.OnSeekBarChangeListener
{
	private ToolbarView m_toolbarTop;
	private SeekBar m_seekbar;
	private TextView m_tvDescription;
	private TextView m_tvValue;
	private String m_setting;
	
    private FXWrapperView m_fxWrapper;	
	private FrameLayout m_flGrayOut;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    SlideUtil.InitSettingsApp(this);
	    Globals.SetDimensions(this);
	    setContentView(R.layout.seek_bar);
	    
	    m_toolbarTop = (ToolbarView) findViewById(R.id.m_toolbarTop);
	    m_tvDescription = (TextView) findViewById(R.id.m_tvDescription);
	    m_tvValue = (TextView) findViewById(R.id.m_tvValue);
	    m_seekbar = (SeekBar) findViewById(R.id.m_seekbar);
	    
	    m_flGrayOut = (FrameLayout) findViewById(R.id.m_flGrayOut);
	    m_fxWrapper = (FXWrapperView) findViewById(R.id.m_fxWrapper);
	    

	    // getExtras returns null when the intent has no extras, and the reads below would then
	    // throw.
	    Bundle extras = getIntent().getExtras();
	    m_tvDescription.setText(extras.getString("description"));
	    // Attached before setProgress so the starting value reaches m_tvValue through
	    // onProgressChanged.
	    m_seekbar.setOnSeekBarChangeListener(this);
	    m_seekbar.setProgress(extras.getInt("selected"));
	    m_toolbarTop.SetLabel(extras.getString("title"));
	    
	    m_setting = extras.getString("setting");
	    
	    // Disabled after setProgress, which may already have enabled it through onProgressChanged,
	    // so Accept stays off until the user moves the bar.
	    m_toolbarTop.m_btnAccept.setEnabled(false);
	    m_toolbarTop.m_btnReject.setOnClickListener(onClickReject);
	    m_toolbarTop.m_btnAccept.setOnClickListener(onClickAccept);
	    
	    InAppBillingManager.CheckFullVersionIfMissing(this);
	    // The unlock gate applies only to photo_size; every other setting gets the ad instead.
	    boolean showFX = (m_setting.equals("photo_size") && ! Globals.HasUnlockedFull);
	    if (showFX)
	    {
		    //margin from bottom
		    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)m_fxWrapper.getLayoutParams();
			// The bottom margin depends on orientation: 42dp in portrait, 27dp in landscape.
			params.bottomMargin = Globals.IsPortrait ? SlideUtil.DPtoPX(42) : SlideUtil.DPtoPX(27);             			 
		    m_fxWrapper.setLayoutParams(params);  
		    m_fxWrapper.setOnClickListener(onClickFXWrapper);
		    // A tap on either the grey-out layer or the wrapper opens the unlock prompt.
		    m_flGrayOut.setOnClickListener(onClickFXWrapper);
	    }
	    else
	    {
	    	// The ad is loaded only when the overlay is hidden, though onDestroy unloads it in
	    	// both cases.
	    	AdManager.LoadAd(this, R.id.m_rlAdBottom);
	    }
	    
	    m_flGrayOut.setVisibility(showFX ? View.VISIBLE : View.GONE);
	    m_fxWrapper.setVisibility(showFX ? View.VISIBLE : View.GONE);
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    	// Forwards every result to the shared handler.
    	SlideUtil.GenericActivityResult(this, requestCode, resultCode, data);
    }
    
    View.OnClickListener onClickReject = new View.OnClickListener()
    {
    	@Override
        public void onClick(View view)
    	{
        	SeekBarActivity.this.finish();
    	}
    };
    // Save the chosen value and close
    View.OnClickListener onClickAccept = new View.OnClickListener()
    {
    	@Override
        public void onClick(View view)
    	{
    		// Stores the raw progress rather than the percentage, e.g. progress 7 shows "70%" but
    		// saves 7.
    		SlideUtil.SetPreference(SeekBarActivity.this, m_setting, SeekBarActivity.this.m_seekbar.getProgress());
        	SeekBarActivity.this.setResult(RESULT_OK);
        	SeekBarActivity.this.finish();
    	}
    };	
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AdManager.UnloadAd(this, R.id.m_rlAdBottom);
	}	
	
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		m_tvValue.setText((progress*10) + "%");
		// Any change enables Accept, including ones made by code such as the setProgress in
		// onCreate.
		m_toolbarTop.m_btnAccept.setEnabled(true);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
       
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
       
	}
	
	View.OnClickListener onClickFXWrapper = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	    	// track record view
	    	SlideUtil.AnalyticsRecordView("/home/seekbar/show_unlock_mbox");
	    	SlideUtil.ShowUnlockPFX(SeekBarActivity.this);
	    }
	};	
}
