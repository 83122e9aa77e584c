/*
 * Follows a background pack from the settings list to the wallpaper. A tap on the pack row opens
 * the pack's panel, and the buy button is pressed until billing reports the SKU as owned. The
 * now-owned row opens the background picker, which saves a choice. Finally the engine draws that
 * background into ShadowEngine.Screen. Tap, NewMark, Row and Field are also used by UnlockTest.
 */
package slide.photoWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import slide.photoWallpaper.util.IabHelper;
import slide.store.MyPack;
import slide.store.PackManager;
import slide.store.PackView;

/** The backgrounds store, from the settings screen's pack row to the wallpaper's background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowEngine.class)
public class StoreTest {
	/**
	 * The owned SKUs and the unlock flag are static and outlive a test in the same JVM, so each
	 * test resets them to "nothing bought".
	 */
	@After
	public void TearDown() {
		IabHelper.TestOwnedSkus.clear();
		Globals.HasUnlockedFull = false;
	}

	/**
	 * Sends a down and an up 50 ms apart at one point straight to the view, with no window
	 * involved.
	 */
	static void Tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		WallpaperTest.Idle(500); // no double tap with the next one
	}

	/**
	 * Builds a fresh row view from the adapter (no convertView), so the result reflects the
	 * adapter's state now.
	 */
	static int NewMark(ListView list, int row) {
		return list.getAdapter().getView(row, null, list).findViewById(R.id.m_ivNew).getVisibility();
	}

	/** The list row showing this text. */
	static int Row(ListView list, String text) {
		// The loop has no end condition and stops only on a match, so the text must be on some
		// row. Rows without an m_tvLabel view are skipped.
		for (int row = 0; ; row++) {
			TextView label = list.getAdapter().getView(row, null, list).findViewById(R.id.m_tvLabel);
			if (label != null && text.equals(label.getText().toString())) return row;
		}
	}

	@Test
	public void BackgroundsStore() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartExample.Host(app);
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		ListView list = settings.findViewById(R.id.m_lvSettings);
		MyPack pack = PackManager.PacksOrdered.get(0);
		int row = Row(list, pack.Name);
		assertEquals(View.VISIBLE, NewMark(list, row));

		// a tap on the row clears the "new" mark and shows the panel of the pack, not owned yet
		list.performItemClick(null, row, row);
		assertEquals(View.GONE, NewMark(list, row));
		PackView panel = settings.findViewById(R.id.m_packView);
		assertSame(pack, panel.m_pack);
		// Runs 500 ms of queued main-looper work before the screenshot.
		WallpaperTest.Idle(500);
		// the panel draws its banner and, after name and description, the buy button with the price
		Bitmap shot = StartExample.Screenshot(panel);
		// Private field, read by reflection; its rectangle is in the panel's own coordinates, as
		// Tap expects.
		RectF buy = (RectF) Field(panel, "m_rectButton");
		// Only one pixel is compared: the asset's corner against the panel's horizontal centre at
		// 60 dp down.
		assertEquals(SlideUtil.GetBitmapFromAsset(app, pack.Sku + "/pack_banner.jpg").getPixel(0, 0), shot.getPixel(panel.getWidth() / 2, SlideUtil.DPtoPX(60)));
		Bitmap button = SlideUtil.GetBitmap(app, R.drawable.button_green);
		// The drawable and the drawn button are each sampled one eighth across at mid-height, so
		// the point scales with each one's size.
		assertEquals(button.getPixel(button.getWidth() / 8, button.getHeight() / 2), shot.getPixel((int) (buy.left + buy.width() / 8), (int) buy.centerY()));

		// buy: the billing stand-in declines; set to paid by this test, the purchase owns the pack
		Tap(panel, buy.centerX(), buy.centerY());
		assertFalse(pack.IsOwned(settings));
		// With the SKU in this set, the same tap now completes the purchase.
		IabHelper.TestOwnedSkus.add(pack.Sku);
		Tap(panel, buy.centerX(), buy.centerY());
		assertTrue(pack.IsOwned(settings));

		// the owned pack opens its backgrounds; the second one is chosen and accepted
		list.performItemClick(null, row, row);
		// The owned pack no longer shows the panel: it starts the picker for a result, with the
		// SKU in the "store" extra.
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(SelectBackgroundStoreActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(pack.Sku, intent.getStringExtra("store"));
		SelectBackgroundStoreActivity store = Robolectric.buildActivity(SelectBackgroundStoreActivity.class, intent).setup().get();
		WallpaperTest.Idle(100);
		SelectFXView tiles = store.findViewById(R.id.m_selectFXView);
		// Index 1 is the second tile, which is the choice that saves bg2.jpg.
		RectF tile = ((MyView) ((ArrayList<?>) Field(tiles, "m_views")).get(1)).Rect;
		Tap(tiles, tile.centerX(), tile.centerY());
		((ToolbarView) store.findViewById(R.id.m_toolbarTop)).m_btnAccept.performClick();
		assertEquals(pack.Sku + "/bg2.jpg", SlideUtil.GetPreference(store, "background_store", null));

		// the wallpaper draws that background behind the (small) photos
		File jpg = new File(app.getCacheDir(), "photo.jpg");
		// 64x48 blue JPEG, small enough that most of the 1080x1920 screen is left to the
		// background.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		StartExample.AddPhoto(app, jpg, "DCIM/Camera/");
		SlideUtil.SetPreference(app, "photo_size", 0);
		SlideUtil.SetPreference(app, "photo_folders", Environment.getExternalStorageDirectory().getPath()); // Globals.DefaultFolders is fixed per JVM
		WallpaperService.Engine engine = Robolectric.setupService(SlideShowWallpaper.class).onCreateEngine();
		// The surface size matches ShadowEngine.Screen; the holder ignores it anyway.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		WallpaperTest.Idle(3000);
		int bg2 = SlideUtil.GetBitmapFromAsset(app, pack.Sku + "/bg2.jpg").getPixel(0, 0), count = 0;
		// A 10x10 grid of samples (steps of 108 and 192) over the screen. More than 50 of the 100
		// must equal the asset's corner pixel exactly.
		for (int x = 0; x < 1080; x += 108)
			for (int y = 0; y < 1920; y += 192)
				if (ShadowEngine.Screen.getPixel(x, y) == bg2) count++;
		assertTrue("background pixels: " + count, count > 50);
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses; a missing name
	 * throws NoSuchFieldException.
	 */
	static Object Field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
