/*
 * Shows a single-choice list that saves the chosen value to preferences and closes. onCreate reads
 * the extras, GetItems fills m_items, and SetUpItems binds that list to the ListView and handles
 * taps. A subclass such as ColorPickerActivity overrides GetItems and Save, but tap handling stays
 * here. Its rows must all be MyListButton, because the tap handler casts every item to that type.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the choices of two string-array resources (extras "entriesID" and "entryvaluesID") with
 * the "selected" one marked. A tap saves its value under the preference named by "setting" and
 * finishes with RESULT_OK.
 */
public class ComboBoxActivity extends Activity
{
	private ToolbarView m_toolbarTop;
	private ListView m_lvComboBox;
	/**
	 * List positions index this list directly, so a row's position is its index here.
	 */
	protected ArrayList<MyListItem> m_items;
	/**
	 * The preference key that Save writes under; it is set before GetItems runs.
	 */
	protected String m_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These run before the layout is inflated because views in this app read Globals.Typefaces
		// and the dimensions while they are being built.
		SlideUtil.InitSettingsApp(this);
		Globals.SetDimensions(this);
		setContentView(R.layout.combo_box);

		m_toolbarTop = (ToolbarView) findViewById(R.id.m_toolbarTop);
		m_lvComboBox = (ListView) findViewById(R.id.m_lvComboBox);

		Bundle extras = getIntent().getExtras();
		m_setting = extras.getString("setting");
		m_toolbarTop.SetLabel(extras.getString("title"));

		GetItems(extras);
		SetUpItems();
	}

	protected void GetItems(Bundle extras)
	{
		m_items = new ArrayList<MyListItem>();

		// The two arrays are parallel: row i shows entries[i] and stores values[i], so values
		// needs at least as many items as entries.
		String[] entries = getResources().getStringArray(extras.getInt("entriesID"));
		String[] values = getResources().getStringArray(extras.getInt("entryvaluesID"));
		String selected = extras.getString("selected");

		for (int i = 0; i <= entries.length-1; i++)
		{
			MyListButton item = new MyListButton(values[i], entries[i]);
			// The stored value is compared with the row's value, not its label; a missing
			// "selected" extra leaves every row unmarked.
			item.IsSelected = item.ID.equals(selected);
			if (i == entries.length - 1)
				item.IsBottom = true;
			m_items.add(item);
		}
	}

	private void SetUpItems()
	{
		m_lvComboBox.setAdapter(new ListItemAdapter(this, m_items));
		m_lvComboBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long rowId)
			{
				// Clearing every mark before setting the tapped one leaves exactly one row marked.
				for (MyListItem item : m_items)
					((MyListButton) item).IsSelected = false;

				((MyListButton) m_items.get(position)).IsSelected = true;
				m_lvComboBox.invalidateViews();

				// The value is saved before the activity finishes, so the caller sees the new
				// preference when its onActivityResult runs.
				Save(position);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	protected void Save(int position)
	{
		// By default the row's string ID, taken from the entry-values array, is stored.
		SlideUtil.SetPreference(this, m_setting, ((MyListButton) m_items.get(position)).ID);
	}
}
