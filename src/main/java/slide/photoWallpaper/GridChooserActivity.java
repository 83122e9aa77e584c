/*
 * Shows a grid of choices whose labels and IDs come from two string-array resources named in the
 * intent extras. Tapping an item saves its ID under the preference key passed as "setting",
 * returns RESULT_OK and closes. Items go into TableLayout rows, two per row in portrait and three
 * in landscape. m_items and m_itemViews are filled in the same index order, and each item's
 * clickable layout carries that index as its tag, which the click listener uses to find the entry.
 * While the full version is locked, a gray overlay and an effects wrapper cover the grid, and
 * clicking either opens the unlock prompt.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class GridChooserActivity extends Activity {
	
	private String m_setting;
	private String m_selected;
	
	private ToolbarView m_toolbarTop;
	private TableLayout m_tlGrid;
	private FrameLayout m_flGrayOut;
	private FXWrapperView m_fxWrapper;
	
	private ArrayList<MyItem> m_items;
	private ArrayList<View> m_itemViews;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SlideUtil.InitSettingsApp(this);
        Globals.SetDimensions(this);
    	setContentView(R.layout.grid_chooser);
    	// Extras read here and in GetItems are "setting", "selected", "title", "entriesID" and
    	// "entryvaluesID"; the code has no fallback if they are absent.
    	m_setting = getIntent().getExtras().getString("setting");
    	m_selected = getIntent().getExtras().getString("selected");
    	m_toolbarTop = (ToolbarView) findViewById(R.id.m_toolbarTop);
    	m_tlGrid = (TableLayout) findViewById(R.id.m_tlGrid);
    	m_flGrayOut = (FrameLayout) findViewById(R.id.m_flGrayOut);
    	m_fxWrapper = (FXWrapperView) findViewById(R.id.m_fxWrapper);
    	m_toolbarTop.SetLabel(getIntent().getExtras().getString("title"));
    	
		// GetItems must run before HighlightMyItem, which indexes m_itemViews.
		GetItems();
        HighlightMyItem();
        
        // May set Globals.HasUnlockedFull from an installed unlocker, so it runs before the flag
        // is read below.
        InAppBillingManager.CheckFullVersionIfMissing(this);
        
        boolean isttxLocked = !Globals.HasUnlockedFull;
        
        if (isttxLocked) {
        	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_fxWrapper.getLayoutParams();
    		// Lifts the wrapper by 42 dp in portrait or 27 dp in landscape.
    		params.bottomMargin = SlideUtil.DPtoPX(Globals.IsPortrait ? 42 : 27);
    		m_fxWrapper.setLayoutParams(params);
    		m_fxWrapper.setOnClickListener(onClickFXWrapper);
    		m_flGrayOut.setOnClickListener(onClickFXWrapper);
        }
		m_flGrayOut.setVisibility(isttxLocked ? View.VISIBLE : View.GONE);
		m_fxWrapper.setVisibility(isttxLocked ? View.VISIBLE : View.GONE);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SlideUtil.GenericActivityResult(this, requestCode, resultCode, data);
	}

    private void GetItems() {
    	m_items = new ArrayList<MyItem>();
    	Bundle bundle = getIntent().getExtras();
    	// The two arrays are paired by index, so the values array needs at least as many entries
    	// as the labels array.
    	String[] listItems = getResources().getStringArray(bundle.getInt("entriesID"));
    	String[] listIDs = getResources().getStringArray(bundle.getInt("entryvaluesID"));
    	m_items = new ArrayList<MyItem>();
    	for (int i=0; i<=listItems.length-1; i++) {
    		m_items.add(new MyItem(listIDs[i], listItems[i]));
    	}
    	// now build table
    	int cols = (Globals.IsPortrait ? 2 : 3);
        m_itemViews = new ArrayList<View>();
        int i=0;
    	// Fills rows left to right: with 5 items in portrait, items 0–1 go in row one, 2–3 in row
    	// two, and 4 alone in row three. An empty array creates no rows.
    	while (i<=listItems.length-1) {
    		TableRow tableRow = null; 
    		for (int j=1; j<=cols; j++) {
    			if (j==1) {
    				tableRow = new TableRow(this);
    				m_tlGrid.addView(tableRow);
    			}
    			CreateItem(tableRow, i);
    			i++;
    			// Stops mid-row once the last item is placed; the outer loop then ends too.
    			if (i>listItems.length-1) break;
    		}
    	}
    }
    
    View.OnClickListener onClickItem = new View.OnClickListener() {
		public void onClick(View view) {
			// The tag is the item index set in CreateItem.
			int curIndex = (Integer) view.getTag();
			m_selected = m_items.get(curIndex).ID;
			HighlightMyItem();
			// Stores the chosen ID under the caller's setting key before returning.
			SlideUtil.SetPreference(GridChooserActivity.this, m_setting, m_selected);
			setResult(RESULT_OK);
			finish();
       }
	};
    
    private void CreateItem(TableRow row, int index) {
   		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   		// Inflates against the row only for its layout params; the view is attached explicitly
   		// further down.
   		View itemView = li.inflate(R.layout.grid_item, row, false);
   		MyItem curItem = m_items.get(index);
   		LinearLayout linear = (LinearLayout) itemView.findViewById(R.id.m_llMain);
   		linear.setTag(index);
   		ImageView thumbnail = (ImageView) itemView.findViewById(R.id.m_ivThumbnail);
   		// Looks up the thumbnail drawable by the name "slideshow_" plus the item ID.
   		thumbnail.setImageDrawable(SlideUtil.GetDrawable(this, "slideshow_"+curItem.ID));
   		TextView textView = (TextView) itemView.findViewById(R.id.m_tvTitle);
   		textView.setText(curItem.Text);
   		textView.setTypeface(Globals.Typefaces[0]);
   		linear.setOnClickListener(onClickItem);
   		row.addView(itemView);
   		// Appended in the same order as m_items, keeping the two lists index-aligned.
   		m_itemViews.add(itemView);
	}
    
    public void HighlightMyItem() {
    	for (int i=0; i<=m_items.size()-1; i++) {
    		// Gives the selected item a translucent white background (alpha 0x30) and clears all
    		// the others. If m_selected is null, no item matches.
    		m_itemViews.get(i).setBackgroundColor(m_items.get(i).ID.equals(m_selected) ? 0x30ffffff : Color.TRANSPARENT);
        }
    }
    
    View.OnClickListener onClickFXWrapper = new View.OnClickListener() {
		public void onClick(View view) {
			// Records the view for analytics before showing the unlock prompt.
			SlideUtil.AnalyticsRecordView("/home/grid/show_unlock_mbox");
			SlideUtil.ShowUnlockPFX(GridChooserActivity.this);
		}
	};

	
}
