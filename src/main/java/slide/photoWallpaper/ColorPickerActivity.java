package slide.photoWallpaper;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists a fixed palette with a swatch per row and the "selected" colour marked. A tap saves the
 * colour as an int under the preference named by "setting" and finishes with RESULT_OK.
 */
public class ColorPickerActivity extends Activity
{
	private static final int[] COLORS = { 0xFFFFFFFF, 0xFFC0C0C0, 0xFF808080, 0xFF404040, 0xFF000000,
		0xFFC62828, 0xFFEF6C00, 0xFFFDD835, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A, 0xFF6D4C41 };
	private static final String[] NAMES = { "White", "Light Grey", "Grey", "Dark Grey", "Black",
		"Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Brown" };

	private ToolbarView m_toolbarTop;
	private ListView m_lvComboBox;
	private ArrayList<MyListItem> m_items;
	private String m_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SlideUtil.InitSettingsApp(this);
		Globals.SetDimensions(this);
		setContentView(R.layout.combo_box);

		m_toolbarTop = (ToolbarView) findViewById(R.id.m_toolbarTop);
		m_lvComboBox = (ListView) findViewById(R.id.m_lvComboBox);

		Bundle extras = getIntent().getExtras();
		m_setting = extras.getString("setting");
		m_toolbarTop.SetLabel(extras.getString("title"));

		GetItems(extras.getInt("selected"));
		SetUpItems();
	}

	private void GetItems(int selected)
	{
		m_items = new ArrayList<MyListItem>();

		for (int i = 0; i <= COLORS.length-1; i++)
		{
			// The grey outline keeps dark swatches visible on the dark list.
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(COLORS[i]);
			swatch.setStroke(SlideUtil.DPtoPX(1), 0xFF888888);
			swatch.setSize(SlideUtil.DPtoPX(24), SlideUtil.DPtoPX(24));

			MyListButton item = new MyListButton(NAMES[i], swatch);
			item.IsSelected = COLORS[i] == selected;
			if (i == COLORS.length - 1)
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
			public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3)
			{
				for (MyListItem item : m_items)
					((MyListButton) item).IsSelected = false;

				((MyListButton) m_items.get(arg2)).IsSelected = true;
				m_lvComboBox.invalidateViews();

				// Rows are in palette order, so the position is the palette index.
				SlideUtil.SetPreference(ColorPickerActivity.this, m_setting, COLORS[arg2]);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
