/*
 * Main settings screen, built as one ListView of section labels and button rows. GetItems fixes
 * the row order and the string IDs, and the click handler dispatches on those IDs. It opens a
 * child screen with a distinct request code (1 to 17) or, for a pack that is not owned, shows the
 * PackView purchase panel. When a child screen returns RESULT_OK, onActivityResult sets the
 * "NeedRestart" preference; other results go to SlideUtil. Billing is set up in onCreate and
 * released in onDestroy.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import slide.store.MyPack;
import slide.store.PackManager;
import slide.store.PackView;

/**
 * The wallpaper's settings screen: one row per settings screen, and one row per pack of the
 * backgrounds store. Rows of packs have the IDs "-1", "-2", ... for PackManager.PacksOrdered[0],
 * [1], ...
 */
public class SlideShowSettingsActivity extends Activity
{
	/**
	 * Each group string is used as the row's ID, its label and the "groups" extra for
	 * SelectFXActivity; index i opens with request code 11 + i, so these four use 11 to 14.
	 */
	private static final String[] FX_GROUPS = { "Vintage / Lomo / Cinematic / Funky", "Mirror / Distort / Tilt-shift", "Vignette", "Frame" };

	private ToolbarView m_toolbarTop;
	private ListView m_lvSettings;
	/**
	 * The purchase panel; onKeyDown treats a non-null m_pack as the panel being open, and the buy
	 * event reads the pack from it.
	 */
	private PackView m_packView;
	private ArrayList<MyListItem> m_items;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Typefaces and dimensions must be ready before setContentView inflates the custom views
		// that read them.
		SlideUtil.InitSettingsApp(this);
		Globals.SetDimensions(this);
		setContentView(R.layout.settings);

		m_toolbarTop = (ToolbarView) findViewById(R.id.m_toolbarTop);
		m_lvSettings = (ListView) findViewById(R.id.m_lvSettings);
		m_packView = (PackView) findViewById(R.id.m_packView);

		m_toolbarTop.SetLabel(SlideUtil.GetString(this, R.string.settings_title));
		// The listener is attached before any pack can be shown, so a buy tap is never missed.
		m_packView.EventListeners.add(m_packListener);

		// Paired with InAppBillingManager.Destroy in onDestroy.
		InAppBillingManager.Init(this);
		// GetItems reads PackManager.PacksOrdered, so the pack rows reflect that list as it stands
		// at this moment.
		GetItems();
		SetUpItems();

		SlideUtil.CheckStoragePermission(this, true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		InAppBillingManager.Destroy();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// 1 to 17 are the request codes of the settings screens started below.
		if (requestCode >= 1 && requestCode <= 17)
		{
			// Only an accepted change sets the flag; a cancelled screen returns another result
			// code and leaves the flag untouched.
			if (resultCode == Activity.RESULT_OK)
				SlideUtil.SetPreference(this, "NeedRestart", true);
		}
		else
		{
			// Any code outside 1 to 17 goes to the shared handler, so new settings screens must
			// use codes that do not overlap with the ones it expects.
			SlideUtil.GenericActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the pack panel first.
		if (keyCode == KeyEvent.KEYCODE_BACK && m_packView.m_pack != null)
		{
			m_packView.Hide();
			// Consuming Back keeps the activity open while the panel closes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The wallpaper checks the permission again only after a settings change.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			SlideUtil.SetPreference(this, "NeedRestart", true);
	}

	private void AddLabel(int textId)
	{
		// Label rows are not MyListButton, so taps on them fall through the instanceof check in
		// the click handler.
		m_items.add(new MyLabel(SlideUtil.GetString(this, textId), 12, 16, 12, 4));
	}

	private void AddButton(String id, String text, boolean isBottom)
	{
		// The id becomes the row's ID, which the click handler matches against.
		m_items.add(new MyListButton(id, text, false, isBottom, true));
	}

	private void AddButton(String id, int textId, boolean isBottom)
	{
		AddButton(id, SlideUtil.GetString(this, textId), isBottom);
	}

	/**
	 * The order here fixes list positions; in each section only the last row passes isBottom as
	 * true.
	 */
	private void GetItems()
	{
		m_items = new ArrayList<MyListItem>();

		AddLabel(R.string.section_photos);
		AddButton("photo_selection", R.string.photo_selection, false);
		AddButton("photo_order", R.string.photo_order, true);

		AddLabel(R.string.section_slideshow);
		AddButton("slideshow_type", R.string.slideshow_type, false);
		AddButton("transition_type", R.string.transition_type, false);
		AddButton("slideshow_interval", R.string.slideshow_interval, false);
		AddButton("photo_size", R.string.photo_size, false);
		AddButton("photo_opacity", R.string.photo_opacity, false);
		AddButton("photo_saturation", R.string.photo_saturation, false);
		AddButton("single_tap_action", R.string.single_tap_action, false);
		AddButton("double_tap_action", R.string.double_tap_action, true);

		// The IDs of the effect rows are the groups themselves.
		AddLabel(R.string.section_fx);
		for (int i = 0; i <= FX_GROUPS.length - 1; i++)
			AddButton(FX_GROUPS[i], FX_GROUPS[i], i == FX_GROUPS.length - 1);

		AddLabel(R.string.section_background);
		AddButton("color_background", R.string.background_color, false);
		AddButton("background_picture", R.string.background_picture, true);

		AddLabel(R.string.section_packs);
		// Pack i gets the ID "-(i+1)": the first pack is "-1" and the third is "-3". The leading
		// minus sets pack rows apart from every other ID here, and the click handler reverses it
		// with -parseInt(id) - 1.
		for (int i = 0; i <= PackManager.PacksOrdered.size() - 1; i++)
			AddButton("" + (-i - 1), PackManager.PacksOrdered.get(i).Name, i == PackManager.PacksOrdered.size() - 1);
	}

	private void SetUpItems()
	{
		m_lvSettings.setAdapter(new ListItemAdapter(this, m_items));
		m_lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long rowId)
			{
				// Positions index m_items directly, since the adapter is built on the same list.
				MyListItem item = m_items.get(position);

				if (item instanceof MyListButton)
				{
					String id = ((MyListButton) item).ID;

					// Request codes: 1 photo selection, 2 to 6 combos, 7 slideshow type, 8 to 10
					// seek bars, 11 to 14 effects, 15 colour, 16 background picture, 17 pack
					// store; onActivityResult relies on this 1 to 17 range.
					if (id.equals("photo_selection"))
						startActivityForResult(new Intent(SlideShowSettingsActivity.this, PhotoSelectionActivity.class), 1);
					else if (id.equals("photo_order"))
						SelectCombo(R.string.photo_order, id, SlideUtil.GetPreferencePhotoOrder(SlideShowSettingsActivity.this), R.array.pref_photo_order_entries, R.array.pref_photo_order_entryvalues, 2);
					else if (id.equals("transition_type"))
						SelectCombo(R.string.transition_type, id, SlideUtil.GetPreferenceTransitionType(SlideShowSettingsActivity.this), R.array.pref_transition_type_entries, R.array.pref_transition_type_entryvalues, 3);
					else if (id.equals("slideshow_interval"))
						SelectCombo(R.string.slideshow_interval, id, SlideUtil.GetPreferenceSlideshowInterval(SlideShowSettingsActivity.this), R.array.pref_slideshow_interval_entries, R.array.pref_slideshow_interval_entryvalues, 4);
					else if (id.equals("single_tap_action"))
						SelectCombo(R.string.single_tap_action, id, SlideUtil.GetPreferenceSingleTapAction(SlideShowSettingsActivity.this), R.array.pref_tap_action_entries, R.array.pref_tap_action_entryvalues, 5);
					else if (id.equals("double_tap_action"))
						SelectCombo(R.string.double_tap_action, id, SlideUtil.GetPreferenceDoubleTapAction(SlideShowSettingsActivity.this), R.array.pref_tap_action_entries, R.array.pref_tap_action_entryvalues, 6);
					else if (id.equals("slideshow_type"))
						SelectSlideshowType();
					else if (id.equals("photo_size"))
						SelectSeekBar(R.string.photo_size, "0%=smallest, 100%=largest", id, SlideUtil.GetPreferencePhotoSize(SlideShowSettingsActivity.this), 8);
					else if (id.equals("photo_opacity"))
						SelectSeekBar(R.string.photo_opacity, "0%=transparent, 100%=opaque", id, SlideUtil.GetPreferencePhotoOpacity(SlideShowSettingsActivity.this), 9);
					else if (id.equals("photo_saturation"))
						SelectSeekBar(R.string.photo_saturation, "0%=black and white, 100%=full color", id, SlideUtil.GetPreferencePhotoSaturation(SlideShowSettingsActivity.this), 10);
					else if (id.equals("color_background"))
						SelectBackgroundColor();
					else if (id.equals("background_picture"))
						startActivityForResult(new Intent(SlideShowSettingsActivity.this, SelectBackgroundActivity.class), 16);
					else if (id.startsWith("-"))
						SelectPack(PackManager.PacksOrdered.get(-Integer.parseInt(id) - 1));
					else
					{
						// effect rows: request codes 11 to 14
						for (int i = 0; i <= FX_GROUPS.length - 1; i++)
							if (id.equals(FX_GROUPS[i]))
								SelectFX(FX_GROUPS[i], 11 + i);
					}
				}
			}
		});
	}

	/**
	 * These extras are exactly the ones ComboBoxActivity reads; that screen saves the preference
	 * itself, so here the request code only decides whether NeedRestart gets set.
	 */
	private void SelectCombo(int titleId, String setting, String selected, int entriesId, int entryValuesId, int requestCode)
	{
		Intent i = new Intent(this, ComboBoxActivity.class);
		i.putExtra("title", SlideUtil.GetString(this, titleId));
		i.putExtra("setting", setting);
		i.putExtra("selected", selected);
		i.putExtra("entriesID", entriesId);
		i.putExtra("entryvaluesID", entryValuesId);
		startActivityForResult(i, requestCode);
	}

	private void SelectSlideshowType()
	{
		// GridChooserActivity shows the drawables "slideshow_" + value as thumbnails.
		Intent i = new Intent(this, GridChooserActivity.class);
		i.putExtra("title", SlideUtil.GetString(this, R.string.slideshow_type));
		i.putExtra("setting", "slideshow_type");
		i.putExtra("selected", SlideUtil.GetPreferenceSlideshowType(this));
		i.putExtra("entriesID", R.array.pref_slideshow_type_entries);
		i.putExtra("entryvaluesID", R.array.pref_slideshow_type_entryvalues);
		// Request code 7 keeps this screen inside the 1 to 17 range that sets NeedRestart.
		startActivityForResult(i, 7);
	}

	private void SelectSeekBar(int titleId, String description, String setting, int selected, int requestCode)
	{
		Intent i = new Intent(this, SeekBarActivity.class);
		i.putExtra("title", SlideUtil.GetString(this, titleId));
		i.putExtra("description", description);
		i.putExtra("setting", setting);
		// The current value goes in as an int.
		i.putExtra("selected", selected);
		startActivityForResult(i, requestCode);
	}

	private void SelectFX(String groups, int requestCode)
	{
		Intent i = new Intent(this, SelectFXActivity.class);
		i.putExtra("groups", groups);
		// A fixed sample picture is passed so the effect screen has something to preview.
		i.putExtra("examplePic", R.drawable.photo_placeholder);
		startActivityForResult(i, requestCode);
	}

	private void SelectBackgroundColor()
	{
		Intent i = new Intent(this, ColorPickerActivity.class);
		i.putExtra("title", SlideUtil.GetString(this, R.string.background_color));
		i.putExtra("setting", "color_background");
		// ColorPickerActivity reads "selected" with getInt and compares it with its palette, so it
		// must arrive as an int colour.
		i.putExtra("selected", SlideUtil.GetPreferenceColorBackground(this));
		startActivityForResult(i, 15);
	}

	private void SelectPack(MyPack pack)
	{
		// The "new" mark of the row goes once the pack was clicked.
		SlideUtil.SetPreference(this, "clicked_" + pack.Sku, true);
		// The preference is written before the list redraws, so the redrawn row already reads the
		// clicked flag.
		m_lvSettings.invalidateViews();

		// An owned pack opens its backgrounds with request code 17; otherwise the purchase panel
		// is shown and nothing is started.
		if (pack.IsOwned(this))
		{
			Intent i = new Intent(this, SelectBackgroundStoreActivity.class);
			i.putExtra("store", pack.Sku);
			startActivityForResult(i, 17);
		}
		else
		{
			m_packView.Show(pack);
		}
	}

	private MyEventListener m_packListener = new MyEventListener()
	{
		@Override
		public void OnEvent(MyEvent e)
		{
			// Only "ClickBuy" is handled; the purchase uses the pack the panel is currently
			// showing.
			if (e.Action.equals("ClickBuy"))
				InAppBillingManager.LaunchPurchase(SlideShowSettingsActivity.this, m_packView.m_pack.Sku);
		}
	};
}
