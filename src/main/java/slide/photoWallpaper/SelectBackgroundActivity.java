/*
 * Settings screen for the background picture, showing a list of actions built from string-array
 * resources, a preview image, and, without the full version, a grey-out layer with an unlock
 * prompt. Each action opens a child activity for a result under its own request code: 21 for the
 * picture type through ComboBoxActivity, 23 for brightness and 24 for blur through
 * SeekBarActivity. A RESULT_OK from any of them refreshes the preview, sets the NeedRestart
 * preference and runs the rating check. All other results go to the shared handler.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class SelectBackgroundActivity extends Activity
{
	private ToolbarView m_toolbarTop;
	private FrameLayout m_flGrayOut;
	private ListView m_lvComboBox ;
	private ArrayList<MyListItem> m_items;
	private ImageView m_ivPhoto;
	private FXWrapperView m_fxWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SlideUtil.InitSettingsApp(this);
		Globals.SetDimensions(this);
		setContentView(R.layout.select_background);
		
		m_toolbarTop = (ToolbarView) findViewById(R.id.m_toolbarTop);
		m_ivPhoto = (ImageView) findViewById(R.id.m_ivPhoto);
		m_lvComboBox = (ListView) findViewById(R.id.m_lvComboBox);
		m_flGrayOut = (FrameLayout) findViewById(R.id.m_flGrayOut);		
		m_fxWrapper = (FXWrapperView) findViewById(R.id.m_fxWrapper);
		
		m_toolbarTop.SetLabel(SlideUtil.GetString(this,R.string.background_picture));
		GetItems();
		SetUpItems();

	    InAppBillingManager.CheckFullVersionIfMissing(this);	
	    // Unlike SeekBarActivity, the overlay here covers the whole screen whenever the full
	    // version is not unlocked, whatever the setting.
	    boolean showFX = !Globals.HasUnlockedFull;
	    if (showFX)
	    {
		    //margin from bottom
		    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)m_fxWrapper.getLayoutParams();
			// 42dp bottom margin in portrait, 27dp in landscape.
			params.bottomMargin = Globals.IsPortrait ? SlideUtil.DPtoPX(42) : SlideUtil.DPtoPX(27);             			 
		    m_fxWrapper.setLayoutParams(params);  
		    m_fxWrapper.setOnClickListener(onClickFXWrapper);
		    m_flGrayOut.setOnClickListener(onClickFXWrapper);
	    }
	    m_flGrayOut.setVisibility(showFX ? View.VISIBLE : View.GONE);
	    m_fxWrapper.setVisibility(showFX ? View.VISIBLE : View.GONE);

		// The preview is drawn once on creation and again after each accepted child result.
		UpdatePicture();
	}	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// These codes match the ones passed to startActivityForResult in the three Select methods
		// below.
		if (requestCode == 21 || requestCode == 23 || requestCode == 24)
		{
			if (resultCode == Activity.RESULT_OK)
			{	
				UpdatePicture();
				// Only set on RESULT_OK, so a child screen closed with Reject, which sets no
				// result, leaves NeedRestart alone.
				SlideUtil.SetPreference(this, "NeedRestart", true);
				SlideUtil.CheckRateApp(this);
			}
		}
		else
		{
			SlideUtil.GenericActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	private void GetItems()
	{
		m_items = new ArrayList<MyListItem>();

		String[] entries = getResources().getStringArray(R.array.pref_background_picture_entries);
		String[] values = getResources().getStringArray(R.array.pref_background_picture_entryvalues);
		
		ArrayList<MyItem> entryItems = new ArrayList<MyItem>();

		// Entries and values are paired by index, so the values array must be at least as long as
		// entries.
		for (int i = 0; i <= entries.length-1; i++)
		{
			MyItem item = new MyItem(values[i], entries[i]);
			entryItems.add(item);
		}
		for (int i = 0; i <= entryItems.size()-1; i++)
		{
			MyItem curItem  = entryItems.get(i);
			MyListButton item = new MyListButton(curItem.ID, curItem.Text);
			// Only the final row is flagged as the bottom one; no row is marked selected on this
			// screen.
			if (i == entryItems.size() - 1)
				item.IsBottom = true;
			m_items.add(item);
		}
	}	
	
	private void SetUpItems()
	{
	    m_lvComboBox.setAdapter(new ListItemAdapter(this,m_items));
	    m_lvComboBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	        @Override
	        public void onItemClick(AdapterView parent, View view, int position, long rowId)
	        {   
	        	MyListItem item = m_items.get(position);

	        	if (item instanceof MyListButton)
	        	{
		        	MyListButton button = (MyListButton)item;

		        	// Ids other than these three do nothing when tapped.
		        	if (button.ID.equals("select_picture"))
		        	{
						SelectPicture();
		        	}
		        	else if (button.ID.equals("background_brightness"))
		        	{
						SelectBackgroundBrightness();
		        	}
		        	else if (button.ID.equals("background_blur"))
		        	{
						SelectBackgroundBlur();
		        	}		        	
	        	}
	        }
		});	    
	}
	
	private void UpdatePicture()
	{
		// A null result clears the preview instead of leaving an earlier image in place.
		Bitmap photo = SlideUtil.GetBackgroundPicture(this, 640);
		if (photo != null)
		{	
			// The value from GetBackgroundBlur is passed in, so the preview changes after a blur
			// result.
			Bitmap smallPhoto = SlideUtil.GetSmallPhoto(photo, SlideUtil.GetBackgroundBlur(this));
			
			m_ivPhoto.setImageBitmap(smallPhoto);
		}
		else
		{
			m_ivPhoto.setImageBitmap(null);
		}		
	}
	
	private void SelectPicture()
	{
        Intent i = new Intent(this, ComboBoxActivity.class);
        i.putExtra("title", SlideUtil.GetString(this,R.string.background_picture));
        i.putExtra("setting", "background_picture");
        // ComboBoxActivity gets the current value plus the resource ids of its two entry arrays,
        // from which it builds its list.
        i.putExtra("selected", SlideUtil.GetPreferenceBackgroundPicture(this));
        i.putExtra("entriesID", R.array.pref_background_picture_type_entries);
        i.putExtra("entryvaluesID", R.array.pref_background_picture_type_entryvalues);

        startActivityForResult(i, 21);
	}

	private void SelectBackgroundBrightness()
	{
		Intent i = new Intent(this, SeekBarActivity.class);
		i.putExtra("title", SlideUtil.GetString(this, R.string.background_brightness));
		// The description explains the 0–100% scale that SeekBarActivity shows as progress times
		// ten.
		i.putExtra("description", "0%=darkest, 100%=lightest");
		i.putExtra("setting", "background_brightness");
		// Becomes the initial progress, and SeekBarActivity writes the accepted value back under
		// "background_brightness".
		i.putExtra("selected", SlideUtil.GetPreferenceBackgroundBrightness(this));
        startActivityForResult(i, 23);
	}

	private void SelectBackgroundBlur()
	{
		Intent i = new Intent(this, SeekBarActivity.class);
		i.putExtra("title", SlideUtil.GetString(this, R.string.background_blur));
		i.putExtra("description", "0%=no blur, 100%=full blur");
		i.putExtra("setting", "background_blur");
		i.putExtra("selected", SlideUtil.GetPreferenceBackgroundBlur(this));
        // Request code 24 routes the result to the refresh branch of onActivityResult.
        startActivityForResult(i, 24);
	}
	
	View.OnClickListener onClickFXWrapper = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	    	// Records the view path before showing the unlock prompt.
	    	SlideUtil.AnalyticsRecordView("/home/background/show_unlock_mbox");
	    	SlideUtil.ShowUnlockPFX(SelectBackgroundActivity.this);
	    }
	};	
}
