package slide.photoWallpaper;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The combo list with a fixed palette, a swatch per row and the "selected" colour marked. A tap
 * saves the colour as an int under the preference named by "setting" and finishes with RESULT_OK.
 */
public class ColorPickerActivity extends ComboBoxActivity
{
	private static final int[] COLORS = { 0xFFFFFFFF, 0xFFC0C0C0, 0xFF808080, 0xFF404040, 0xFF000000,
		0xFFC62828, 0xFFEF6C00, 0xFFFDD835, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A, 0xFF6D4C41 };
	private static final String[] NAMES = { "White", "Light Grey", "Grey", "Dark Grey", "Black",
		"Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Brown" };

	@Override
	protected void GetItems(Bundle extras)
	{
		m_items = new ArrayList<MyListItem>();
		int selected = extras.getInt("selected");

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

	@Override
	protected void Save(int position)
	{
		// Rows are in palette order, so the position is the palette index.
		SlideUtil.SetPreference(this, m_setting, COLORS[position]);
	}
}
