/*
 * Tests the slideshow settings screen: each row opens its own choice screen, the choices are
 * saved, and what they change reaches the wallpaper. Row() taps a labelled row, checks the screen
 * class and request code the row asked for, and builds that screen from the row's intent so it
 * gets the row's extras. PhotoSourceTest.Back() hands a finished screen's result to the settings
 * screen. Locked screens are checked through their grey cover and the unlock prompt. Premium
 * ownership is added inside a test and cleared after each one.
 */
package slide.photoWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import slide.photoWallpaper.util.IabHelper;

/** The settings screen's rows, the choice screens and the seek bars, and what they save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowEngine.class)
public class SettingsScreenTest {
	/**
	 * Label, screen class and request code for each settings row; the codes run 1 to 16 in table
	 * order.
	 */
	static final Object[][] ROWS = {
		{ "Photo selection", PhotoSelectionActivity.class, 1 }, { "Photo order", ComboBoxActivity.class, 2 },
		{ "Transition", ComboBoxActivity.class, 3 }, { "Interval", ComboBoxActivity.class, 4 },
		{ "Single tap action", ComboBoxActivity.class, 5 }, { "Double tap action", ComboBoxActivity.class, 6 },
		{ "Slideshow type", GridChooserActivity.class, 7 }, { "Photo size", SeekBarActivity.class, 8 },
		{ "Photo opacity", SeekBarActivity.class, 9 }, { "Photo saturation", SeekBarActivity.class, 10 },
		{ "Vintage / Lomo / Cinematic / Funky", SelectFXActivity.class, 11 }, { "Mirror / Distort / Tilt-shift", SelectFXActivity.class, 12 },
		{ "Vignette", SelectFXActivity.class, 13 }, { "Frame", SelectFXActivity.class, 14 },
		{ "Background color", ColorPickerActivity.class, 15 }, { "Background Picture", SelectBackgroundActivity.class, 16 } };

	/**
	 * IabHelper.TestOwnedSkus and Globals.HasUnlockedFull are static, so a premium SKU added in
	 * one test would unlock screens in the next.
	 */
	@After
	public void TearDown() {
		IabHelper.TestOwnedSkus.clear();
		Globals.HasUnlockedFull = false;
	}

	/** Taps the caller's row of that label and starts the screen it asks for, with its intent. */
	static <T extends Activity> T Row(Activity caller, int listId, String label, Class<T> screen, int requestCode) {
		PhotoSourceTest.Tap((ListView) caller.findViewById(listId), label);
		// If the row started nothing for result, this is null and the next line throws.
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		// Built from the row's own intent, so the screen starts with the extras the row sent.
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	static <T extends Activity> T Row(Activity settings, String label, Class<T> screen, int requestCode) {
		return Row(settings, R.id.m_lvSettings, label, screen, requestCode);
	}

	static void AssertUnlockPrompt(Activity screen) {
		// Clicking the grey cover of a locked screen must start the message box with the unlock
		// title.
		screen.findViewById(R.id.m_flGrayOut).performClick();
		IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MessageBoxActivity.class.getName(), prompt.intent.getComponent().getClassName());
		assertEquals(screen.getString(R.string.unlock_full_title), prompt.intent.getStringExtra("title"));
	}

	@Test
	public void SettingsRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartExample.Host(app);
		SlideUtil.SetPreference(app, "photo_folders", "" + Environment.getExternalStorageDirectory());
		// Photo() gives each file a later modification time, so the creation order b, c, a yields
		// a, c, b below when the newest is shown first.
		PhotoSourceTest.Photo("DCIM/Camera/", "b.jpg", 0xFFFF0000);
		PhotoSourceTest.Photo("DCIM/Camera/", "c.jpg", 0xFF00FF00);
		PhotoSourceTest.Photo("DCIM/Camera/", "a.jpg", 0xFF0000FF);
		WallpaperService.Engine engine = PhotoSourceTest.Wallpaper();
		assertEquals("[a.jpg, c.jpg, b.jpg]", PhotoSourceTest.Shown(engine));

		// every row opens its screen, which starts with the extras the row sends
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		// The unchecked cast is enough here; Row() compares class names only.
		for (Object[] row : ROWS)
			Row(settings, (String) row[0], (Class<Activity>) row[1], (Integer) row[2]);

		// a choice saved in a screen reaches the wallpaper when it comes back into view
		ComboBoxActivity combo = Row(settings, "Photo order", ComboBoxActivity.class, 2);
		PhotoSourceTest.Tap((ListView) combo.findViewById(R.id.m_lvComboBox), "Name (A to Z)");
		assertTrue(combo.isFinishing());
		PhotoSourceTest.Back(settings, combo);
		// "Name (A to Z)" reorders the wallpaper's list to a, b, c the next time it comes into
		// view.
		assertEquals("[a.jpg, b.jpg, c.jpg]", PhotoSourceTest.Shown(engine));
	}

	@Test
	public void ChoiceScreens() throws Exception {
		// the slideshow type grid is locked: its cover opens the unlock prompt
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		GridChooserActivity grid = Row(settings, "Slideshow type", GridChooserActivity.class, 7);
		// Without premium, the grid opens with this wrapper shown.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.m_fxWrapper).getVisibility());
		AssertUnlockPrompt(grid);

		// unlocked (paid in this test) it is open; a tap saves the type, which the grid then shows selected
		IabHelper.TestOwnedSkus.add(Globals.SKU_PREMIUM);
		// The unlocked state is checked on a settings screen built after the SKU is added.
		settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		grid = Row(settings, "Slideshow type", GridChooserActivity.class, 7);
		assertEquals(View.GONE, grid.findViewById(R.id.m_flGrayOut).getVisibility());
		TableLayout table = grid.findViewById(R.id.m_tlGrid);
		((ViewGroup) table.getChildAt(1)).getChildAt(0).findViewById(R.id.m_llMain).performClick();
		// The first cell of the grid's second row saves that type and returns OK.
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		PhotoSourceTest.Back(settings, grid);
		grid = Row(settings, "Slideshow type", GridChooserActivity.class, 7);
		// That cell's type comes back to the grid as the "selected" extra.
		assertEquals("collage", grid.getIntent().getStringExtra("selected"));
		table = grid.findViewById(R.id.m_tlGrid);
		// The selected cell gets a translucent white background; the others keep colour 0.
		assertEquals(0x30ffffff, ((ColorDrawable) ((ViewGroup) table.getChildAt(1)).getChildAt(0).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) ((ViewGroup) table.getChildAt(0)).getChildAt(0).getBackground()).getColor());

		// a combo list saves its choice under the key the wallpaper's getter reads, which the row then sends
		ComboBoxActivity combo = Row(settings, "Double tap action", ComboBoxActivity.class, 6);
		PhotoSourceTest.Tap((ListView) combo.findViewById(R.id.m_lvComboBox), "Edit settings");
		PhotoSourceTest.Back(settings, combo);
		// The label "Edit settings" is saved as "edit_settings", which the row sends back as
		// "selected".
		assertEquals("edit_settings", Row(settings, "Double tap action", ComboBoxActivity.class, 6).getIntent().getStringExtra("selected"));
	}

	static TextView Value(Activity bar) {
		return bar.findViewById(R.id.m_tvValue);
	}

	@Test
	public void SeekBars() throws Exception {
		// photo size is locked: its cover opens the unlock prompt; the other bars are open
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		AssertUnlockPrompt(Row(settings, "Photo size", SeekBarActivity.class, 8));
		SeekBarActivity bar = Row(settings, "Photo opacity", SeekBarActivity.class, 9);
		assertEquals(View.GONE, bar.findViewById(R.id.m_flGrayOut).getVisibility());
		// Opacity is stored in tenths: the saved 10 shows as 100%, and progress 3 shows as 30%.
		assertEquals("100%", Value(bar).getText().toString());
		ToolbarView toolbar = bar.findViewById(R.id.m_toolbarTop);
		// Accept stays disabled until the bar moves.
		assertFalse(toolbar.m_btnAccept.isEnabled());
		((SeekBar) bar.findViewById(R.id.m_seekbar)).setProgress(3);
		assertEquals("30%", Value(bar).getText().toString());
		assertTrue(toolbar.m_btnAccept.isEnabled());
		// reject keeps the saved value
		toolbar.m_btnReject.performClick();
		assertTrue(bar.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bar).getResultCode());
		// Reject cancels, so the stored 10 stays.
		assertEquals(10, SlideUtil.GetPreferencePhotoOpacity(bar));

		// unlocked (paid in this test), photo size saves its int under the key the wallpaper's getter reads
		IabHelper.TestOwnedSkus.add(Globals.SKU_PREMIUM);
		settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		bar = Row(settings, "Photo size", SeekBarActivity.class, 8);
		assertEquals(View.GONE, bar.findViewById(R.id.m_fxWrapper).getVisibility());
		((SeekBar) bar.findViewById(R.id.m_seekbar)).setProgress(2);
		((ToolbarView) bar.findViewById(R.id.m_toolbarTop)).m_btnAccept.performClick();
		assertTrue(bar.isFinishing());
		PhotoSourceTest.Back(settings, bar);
		bar = Row(settings, "Photo size", SeekBarActivity.class, 8);
		// The accepted progress 2 was saved, and the reopened bar starts at it.
		assertEquals(2, ((SeekBar) bar.findViewById(R.id.m_seekbar)).getProgress());
	}
}
