/*
 * Opens the background picture screen from a freshly built settings activity and checks its state
 * when locked, then after premium is owned. It then sets the picture type to "None" through the
 * combo list and checks the preview, the stored preference and the restart flag. TearDown clears
 * the test-owned SKUs and Globals.HasUnlockedFull, so ownership added here does not carry into
 * other tests.
 */
package slide.photoWallpaper;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import slide.photoWallpaper.util.IabHelper;
import slide.store.PackManager;

/** The background screen: preview and picture type, locked until unlocked (brightness and blur: WallpaperTest.BackgroundPicture). */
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
		// A null drawable means the screen shows no preview.
		return d == null ? null : d.getBitmap();
	}

	@Test
	public void BackgroundScreen() throws Exception {
		// locked: the cover opens the unlock prompt
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		// The preference holds a store picture as the first pack's SKU followed by "/bg1.jpg", and
		// it is written before the row is opened.
		SlideUtil.SetPreference(settings, "background_store", PackManager.PacksOrdered.get(0).Sku + "/bg1.jpg");
		SelectBackgroundActivity screen = SettingsScreenTest.Row(settings, "Background Picture", SelectBackgroundActivity.class, 16);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.m_fxWrapper).getVisibility());
		SettingsScreenTest.AssertUnlockPrompt(screen);

		// unlocked (paid in this test): the preview shows the store picture
		IabHelper.TestOwnedSkus.add(Globals.SKU_PREMIUM);
		settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		screen = SettingsScreenTest.Row(settings, "Background Picture", SelectBackgroundActivity.class, 16);
		assertEquals(View.GONE, screen.findViewById(R.id.m_flGrayOut).getVisibility());
		assertNotNull(Preview(screen));

		// picture type "None" (a combo list) clears the preview and asks the wallpaper to restart
		SlideUtil.SetPreference(screen, "NeedRestart", false);
		ComboBoxActivity combo = SettingsScreenTest.Row(screen, R.id.m_lvComboBox, "Background Picture", ComboBoxActivity.class, 21);
		// "store" reflects the store picture stored at the start of the test.
		assertEquals("store", combo.getIntent().getStringExtra("selected"));
		PhotoSourceTest.Tap((ListView) combo.findViewById(R.id.m_lvComboBox), "None");
		PhotoSourceTest.Back(screen, combo);
		assertNull(Preview(screen));
		assertEquals("none", SlideUtil.GetPreferenceBackgroundPicture(screen));
		assertTrue(SlideUtil.GetPreference(screen, "NeedRestart", false));
	}
}
