package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Lets the user pick effects for one filter group, or a background from a pack, and returns
 * RESULT_OK only when Accept is pressed.
 */
public class SelectFXActivity extends Activity
{
	/**
	 * Static so SelectFXView can read it when handling taps and saving. It is recomputed in every
	 * onCreate.
	 */
	public static boolean AllowSelectFX;

	private ToolbarView m_toolbarTop;
	private SelectFXView m_selectFXView;
	private FXWrapperView m_fxWrapper;
	private ImageView m_ivFXWrapperLens;
	
	private String m_groups;
	private String m_groupsGA;
	private int m_examplePic;

	private FrameLayout m_flGrayOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Load anything necessary into memory
		SlideUtil.InitSettingsApp(this);

		// Initialize globals
		Globals.SetDimensions(this);
		
		setContentView(R.layout.select_fx);
		
		m_groups = getIntent().getExtras().getString("groups");
		// SelectFXView.Init splits groups on '`', so " / " becomes one group per part. For
		// example, "A / B" becomes "A`B".
		m_groups = m_groups.replace(" / ", "`");
		
		// It's annoying to need a user-friendly separator and a GA-friendly separator
		m_groupsGA = getIntent().getExtras().getString("groups"); 

		m_examplePic = getIntent().getExtras().getInt("examplePic");
		
		InitializeComponents();

		// If the user doesn't have the full version,
		// and hasn't purchased unlock, then make the
		// FX wrapper visible, and attach a listener to
		// allow the user to press "Unlock To Use".
		AllowSelectFX = m_groups.equals("Frame") || SlideUtil.CheckAppInstalled(this, "slide.cameraZoom") || SlideUtil.CheckAppInstalled(this, "slide.camZoomFree") || Globals.HasUnlockedFull;
		
		// Locked state: shift the unlock banner and its lens image. The casts require a parent
		// whose layout params are MarginLayoutParams.
		if (!AllowSelectFX)
		{
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)m_fxWrapper.getLayoutParams();
			marginParams.bottomMargin = SlideUtil.DPtoPX(Globals.IsPortrait ? 42 : 27);
			m_fxWrapper.setLayoutParams(marginParams);
			
			marginParams = (ViewGroup.MarginLayoutParams)m_ivFXWrapperLens.getLayoutParams();
			marginParams.leftMargin = SlideUtil.DPtoPX(Globals.IsPortrait ? -38 : 0); // For some reason, this is different in portrait versus landscape
			marginParams.bottomMargin = SlideUtil.DPtoPX(Globals.IsPortrait ? -5 : -20); // For some reason, this is different in portrait versus landscape
			m_ivFXWrapperLens.setLayoutParams(marginParams);
		}

		// The gray overlay, banner and lens appear together only while locked. Accept is disabled
		// then, so nothing can be saved.
		m_flGrayOut.setVisibility(AllowSelectFX ? FrameLayout.GONE : FrameLayout.VISIBLE);
		m_fxWrapper.setVisibility(AllowSelectFX ? FrameLayout.GONE : FrameLayout.VISIBLE);
		m_ivFXWrapperLens.setVisibility(AllowSelectFX ? FrameLayout.GONE : FrameLayout.VISIBLE);
		m_toolbarTop.m_btnAccept.setEnabled(AllowSelectFX);

		// Ask the view to initialize itself
		{
			m_selectFXView.EventListeners.add(m_eventListener);

			m_toolbarTop.m_btnReject.setOnClickListener(onClickReject);
			m_toolbarTop.m_btnAccept.setOnClickListener(onClickAccept);
			m_fxWrapper.setOnClickListener(onClickFXWrapper);
			
			// Before the view finishes rendering, there is no view width. So wait
			// until it's finished loading before we initialize the view.
			m_selectFXView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
			{
				public void onGlobalLayout() 
				{
					// Now lets init the view
					m_selectFXView.Init(m_groups, m_examplePic, true, true);

					// Remove the listener, since we only need this event to fire once
					m_selectFXView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 9 comes from SelectFrameColor. Unload first so the old tile bitmaps are
		// recycled before Init replaces the list, then rebuild the tiles.
		if (requestCode == 9 && resultCode == RESULT_OK)
		{
			m_selectFXView.Unload();
			m_selectFXView.Init(m_groups, m_examplePic, false, true);
		}
		else
		{
			SlideUtil.GenericActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Recycles every tile bitmap held by the view.
		m_selectFXView.Unload();
        m_fxWrapper.Unload();
        SlideUtil.ClearBmpShadow();
	}
	
	View.OnClickListener onClickReject = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	View.OnClickListener onClickAccept = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			m_selectFXView.SaveSelectedFX();

			// Notify the caller that the settings were saved
			setResult(Activity.RESULT_OK);

			finish();
		}
	};
	
	View.OnClickListener onClickFXWrapper = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			// Example: groups "Film / Retro" records "/home/fx_film_retro/show_unlock_mbox".
			SlideUtil.AnalyticsRecordView("/home/fx_" + m_groupsGA.toLowerCase().replace(" / ", "_") + "/show_unlock_mbox");
			SlideUtil.ShowUnlockCZFX(SelectFXActivity.this);
		}
	};

	private void InitializeComponents()
	{
        m_toolbarTop = (ToolbarView)findViewById(R.id.m_toolbarTop);
		m_selectFXView = (SelectFXView)findViewById(R.id.m_selectFXView);
        m_flGrayOut = (FrameLayout)findViewById(R.id.m_flGrayOut);
        m_fxWrapper = (FXWrapperView)findViewById(R.id.m_fxWrapper);
        m_ivFXWrapperLens = (ImageView)findViewById(R.id.m_ivFXWrapperLens);

        // This must run after m_groupsGA is assigned in onCreate, or the label reads "Select null
        // FX". It keeps the " / " form for display.
        m_toolbarTop.SetLabel("Select " + m_groupsGA + " FX");
	}
	
	private MyEventListener m_eventListener = new MyEventListener()
	{
		public void OnEvent(MyEvent e)
		{
			// Events arrive from SelectFXView.OnEvent when a tile is tapped.
			if (e.Action.equals("frame_color"))
			{
				SelectFrameColor();
			}
			else if (e.Action.equals("clicked_locked_fx"))
			{
				SlideUtil.ShowUnlockCZFX(SelectFXActivity.this);
			}
		}
	};
	
	private void SelectFrameColor()
	{
		SlideUtil.AnalyticsRecordView("/home/fx_frame/color");
		Intent intentColor = new Intent(this, ColorPickerActivity.class);
		{
			intentColor.putExtra("title", SlideUtil.GetString(this, R.string.frame_color)); 
			intentColor.putExtra("setting", "color_frame"); 
			intentColor.putExtra("selected", SlideUtil.GetPreferenceColorFrame(this)); 
		}
		// The code 9 must match the check in onActivityResult.
		startActivityForResult(intentColor, 9);
	}
}
