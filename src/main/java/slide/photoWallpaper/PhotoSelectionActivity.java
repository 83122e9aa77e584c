/*
 * Lets the user choose how photos are selected from a single-choice list built from two parallel
 * string-array resources. The row matching the stored photo_selection preference starts marked.
 * Tapping a row moves the mark, writes a folder path preference or opens a further picker
 * depending on the choice, then saves the choice, returns RESULT_OK and finishes. Ads load in
 * onCreate and unload in onDestroy.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class PhotoSelectionActivity extends Activity
{
	private ToolbarView m_toolbarTop;
	private ListView m_lvComboBox ;
	private ArrayList<MyListItem> m_items;
	/**
	 * Id of the row tapped last, set on each tap.
	 */
	private String m_selected;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    SlideUtil.InitSettingsApp(this);
	    Globals.SetDimensions(this);
	    setContentView(R.layout.combo_box);
	    
	    m_toolbarTop = (ToolbarView) findViewById(R.id.m_toolbarTop);
	    m_lvComboBox = (ListView) findViewById(R.id.m_lvComboBox);

	    m_toolbarTop.SetLabel(SlideUtil.GetString(this,R.string.select_photos));
	    // The items must exist before SetUpItems hands m_items to the adapter.
	    GetItems();
	    SetUpItems();
	    
	    AdManager.LoadAd(this, R.id.m_rlAdBottom);	    
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AdManager.UnloadAd(this, R.id.m_rlAdBottom);
	}	

	private void GetItems()
	{
		m_items = new ArrayList<MyListItem>();

		String[] entries = getResources().getStringArray(R.array.pref_photo_selection_entries);
		String[] values = getResources().getStringArray(R.array.pref_photo_selection_entryvalues);
		
		ArrayList<MyItem> entryItems = new ArrayList<MyItem>();

		// Entries and values are paired by index, so a values array shorter than entries would
		// throw here.
		for (int i = 0; i <= entries.length-1; i++)
		{
			MyItem item = new MyItem(values[i], entries[i]);
			entryItems.add(item);
		}
		
		String SelectedPhotoSelection = SlideUtil.GetPreferencePhotoSelection(this);
		for (int i = 0; i <= entryItems.size()-1; i++)
		{
			MyItem curItem  = entryItems.get(i);
			MyListButton item = new MyListButton(curItem.ID, curItem.Text);
			// Matches by value id, so only the row equal to the saved preference starts selected.
			item.IsSelected = item.ID.equals(SelectedPhotoSelection);
			// The two choices that open another screen show an arrow.
			item.ShowArrow = item.ID.equals("select_folders") || item.ID.equals("select_photos");
			// Only the final row is flagged as the bottom one.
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

	        	// Items that are not buttons ignore taps.
	        	if (item instanceof MyListButton)
	        	{
		        	MyListButton button = (MyListButton)item;

	        		//de-select all other buttons
		        	for (MyListItem item2: m_items)
		        	{
		        		if (item2 instanceof MyListButton)
		        		{
			        		MyListButton button2 = (MyListButton)item2;
			        		button2.IsSelected = false;
		        		}
		        	}

		        	//select new button
		        	button.IsSelected = true;
		        	// Redraws the visible rows so the mark moves at once.
		        	m_lvComboBox.invalidateViews();	      
		        			        	
		            m_selected = button.ID;
	        		if (m_selected.equals("all_photos"))
	        		{
	        			// The two "all" choices write photo_folders directly: the external storage
	        			// root for all photos, and its dcim/camera subfolder for camera photos.
	        			SlideUtil.SetPreference(PhotoSelectionActivity.this, "photo_folders", "" + Environment.getExternalStorageDirectory());
	        		}
	        		else if (m_selected.equals("all_camera"))
	        		{
	        			SlideUtil.SetPreference(PhotoSelectionActivity.this, "photo_folders", Environment.getExternalStorageDirectory() + "/dcim/camera");
	        		}
	        		else if (m_selected.equals("select_folders"))
	        		{
		                Intent i = new Intent(PhotoSelectionActivity.this, SelectFoldersActivity.class);
								        
		                // Started without asking for a result, and this activity still finishes
		                // below, so the picker stays open on its own.
		                startActivity(i);	        			
	        		}
	        		else if (m_selected.equals("select_photos"))
	        		{
		                Intent i = new Intent(PhotoSelectionActivity.this, SelectPhotosActivity.class);
								        
		                startActivity(i);	        			
	        		}	        		
	        		
	        		// Saved for every choice, including the ones that open a picker.
	        		SlideUtil.SetPreference(PhotoSelectionActivity.this, "photo_selection", m_selected);
		            PhotoSelectionActivity.this.setResult(RESULT_OK);
		            PhotoSelectionActivity.this.finish();			        	
	        	}
	        }
		});	    
	}	

}
