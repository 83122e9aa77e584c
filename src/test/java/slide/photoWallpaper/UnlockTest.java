/*
 * Tests the full-version gate and the camera-app promotion. The photo size setting opens
 * SeekBarActivity, whose m_fxWrapper banner shows while the app is locked. A click on the banner
 * starts MessageBoxActivity, and its answer is fed back to SeekBarActivity. A purchase goes
 * through only once the test adds the premium SKU to the owned set, after which the static flag
 * and the preference are both set. The promotion test follows SelectFXActivity to GetCZFXActivity
 * and its market link.
 */
package slide.photoWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import slide.photoWallpaper.util.IabHelper;

/** The full version (unlock prompt, purchase, unlocker app) and the camera-app promotion screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlockTest {
	/**
	 * Clears the static billing state so the next test starts locked.
	 */
	@After
	public void TearDown() {
		IabHelper.TestOwnedSkus.clear();
		Globals.HasUnlockedFull = false;
	}

	/**
	 * A new SeekBarActivity for each call, so the banner's visibility reflects the unlock state at
	 * creation time.
	 */
	static View Banner(Intent intent) {
		return Robolectric.buildActivity(SeekBarActivity.class, intent).setup().get().findViewById(R.id.m_fxWrapper);
	}

	@Test
	public void FullVersion() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartExample.Host(app);
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		ListView list = settings.findViewById(R.id.m_lvSettings);
		int row = StoreTest.Row(list, SlideUtil.GetString(settings, R.string.photo_size));
		list.performItemClick(null, row, row);
		// Captured once and reused, so the same screen is rebuilt before and after the purchase.
		Intent photoSize = shadowOf(settings).getNextStartedActivityForResult().intent;

		// the unlocker app, absent or signed by another key, leaves photo size locked
		assertFalse(InAppBillingManager.IsFullVersionInstalled(settings));
		PackageInfo unlocker = new PackageInfo();
		unlocker.packageName = "slide.photoWallpaper.unlocker";
		unlocker.applicationInfo = new ApplicationInfo();
		unlocker.applicationInfo.packageName = unlocker.packageName;
		// A package with the right name and this signature must still not count as the full
		// version.
		unlocker.signatures = new Signature[] { new Signature("0badc0de") };
		shadowOf(app.getPackageManager()).installPackage(unlocker);
		assertFalse(InAppBillingManager.IsFullVersionInstalled(settings));
		View banner = Banner(photoSize);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// the banner opens the unlock prompt
		Activity seekBar = (Activity) banner.getContext();
		banner.performClick();
		IntentForResult prompt = shadowOf(seekBar).getNextStartedActivityForResult();
		assertEquals(MessageBoxActivity.class.getName(), prompt.intent.getComponent().getClassName());
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, prompt.intent).setup().get();
		box.findViewById(R.id.m_btnYes).performClick();
		// The box finishes only after 500 ms of looper time have run.
		WallpaperTest.Idle(500);
		assertTrue(box.isFinishing());

		// Yes goes to the billing stand-in, which declines: still locked
		shadowOf(seekBar).receiveResult(prompt.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		// Fails if either the static flag or the stored preference shows unlocked.
		assertFalse(Globals.HasUnlockedFull || SlideUtil.GetPreference(app, "HasUnlockedFull", false));

		// set to paid by this test, the purchase unlocks and the banner goes
		IabHelper.TestOwnedSkus.add(Globals.SKU_PREMIUM);
		// The same answer is delivered again; this time billing reports the SKU as owned.
		shadowOf(seekBar).receiveResult(prompt.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		assertTrue(Globals.HasUnlockedFull && SlideUtil.GetPreference(app, "HasUnlockedFull", false));
		assertEquals(View.GONE, Banner(photoSize).getVisibility());
	}

	@Test
	public void CameraAppPromotion() {
		Application app = RuntimeEnvironment.getApplication();
		StartExample.Host(app);
		// "groups" and "examplePic" are the extras this screen is opened with here; Vignette is
		// the group shown.
		Intent intent = new Intent(app, SelectFXActivity.class).putExtra("groups", "Vignette").putExtra("examplePic", R.drawable.photo_placeholder);
		SelectFXActivity fx = Robolectric.buildActivity(SelectFXActivity.class, intent).setup().get();
		fx.findViewById(R.id.m_fxWrapper).performClick();
		// The promotion is started with plain startActivity, not for a result.
		Intent promo = shadowOf(fx).getNextStartedActivity();
		assertEquals(GetCZFXActivity.class.getName(), promo.getComponent().getClassName());

		// the strip shows the samples; a tap on it opens the camera app's market page
		GetCZFXActivity get = Robolectric.buildActivity(GetCZFXActivity.class, promo).setup().get();
		View strip = get.findViewById(R.id.m_gallery);
		Bitmap sample = SlideUtil.GetBitmap(app, R.drawable.czfx_1);
		// The first sample sits 8 dp in from the strip's top and left. Its centre pixel must match
		// the drawable's centre, so the sample is drawn unscaled.
		int margin = SlideUtil.DPtoPX(8);
		assertEquals(sample.getPixel(sample.getWidth() / 2, sample.getHeight() / 2), StartExample.Screenshot(strip).getPixel(margin + sample.getWidth() / 2, margin + sample.getHeight() / 2));
		// 5 px inside the margin, which lands on the first sample.
		StoreTest.Tap(strip, margin + 5, margin + 5);
		IntentForResult market = shadowOf(get).getNextStartedActivityForResult();
		assertEquals("market://details?id=slide.cameraZoom", market.intent.getDataString());

		// back from the market the screen closes
		shadowOf(get).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
		assertTrue(get.isFinishing());
	}
}
