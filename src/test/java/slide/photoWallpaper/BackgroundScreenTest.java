package slide.photoWallpaper;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import slide.photoWallpaper.util.IabHelper;
import slide.store.PackManager;

/** Job 13: the background screen: preview, picture type, brightness and blur, locked until unlocked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundScreenTest {
	@After
	public void TearDown() {
		IabHelper.TestOwnedSkus.clear();
		Globals.HasUnlockedFull = false;
	}

	static Bitmap Preview(SelectBackgroundActivity screen) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.m_ivPhoto)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	static int Brightness(Bitmap bitmap) {
		int p = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.red(p) + Color.green(p) + Color.blue(p);
	}

	/** Opens the background screen's row, sets the seek bar and accepts. */
	static void Seek(SelectBackgroundActivity screen, String label, int requestCode, int value) {
		SeekBarActivity bar = SettingsScreenTest.Row(screen, R.id.m_lvComboBox, label, SeekBarActivity.class, requestCode);
		((SeekBar) bar.findViewById(R.id.m_seekbar)).setProgress(value);
		((ToolbarView) bar.findViewById(R.id.m_toolbarTop)).m_btnAccept.performClick();
		PhotoSourceTest.Back(screen, bar);
	}

	@Test
	public void BackgroundScreen() throws Exception {
		// locked: the cover opens the unlock prompt
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		SlideUtil.SetPreference(settings, "background_store", PackManager.PacksOrdered.get(0).Sku + "/bg1.jpg");
		SelectBackgroundActivity screen = SettingsScreenTest.Row(settings, "Background Picture", SelectBackgroundActivity.class, 16);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.m_fxWrapper).getVisibility());
		SettingsScreenTest.AssertUnlockPrompt(screen);

		// unlocked (paid in this test): the preview shows the store picture
		IabHelper.TestOwnedSkus.add(Globals.SKU_PREMIUM);
		settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		screen = SettingsScreenTest.Row(settings, "Background Picture", SelectBackgroundActivity.class, 16);
		assertEquals(View.GONE, screen.findViewById(R.id.m_flGrayOut).getVisibility());
		Bitmap preview = Preview(screen);

		// brightness 0 darkens it; blur loads it smaller; each choice asks the wallpaper to restart
		Seek(screen, "Background Brightness", 23, 0);
		assertTrue(Brightness(Preview(screen)) < Brightness(preview) / 2);
		assertEquals(0, SlideUtil.GetPreferenceBackgroundBrightness(screen));
		SlideUtil.SetPreference(screen, "NeedRestart", false);
		Seek(screen, "Background Blur", 24, 10);
		assertTrue(Preview(screen).getWidth() * 8 < preview.getWidth());
		assertEquals(10, SlideUtil.GetPreferenceBackgroundBlur(screen));
		assertTrue(SlideUtil.GetPreference(screen, "NeedRestart", false));

		// picture type "None" (a combo list) clears the preview
		ComboBoxActivity combo = SettingsScreenTest.Row(screen, R.id.m_lvComboBox, "Background Picture", ComboBoxActivity.class, 21);
		assertEquals("store", combo.getIntent().getStringExtra("selected"));
		PhotoSourceTest.Tap((ListView) combo.findViewById(R.id.m_lvComboBox), "None");
		PhotoSourceTest.Back(screen, combo);
		assertNull(Preview(screen));
		assertEquals("none", SlideUtil.GetPreferenceBackgroundPicture(screen));
	}
}
