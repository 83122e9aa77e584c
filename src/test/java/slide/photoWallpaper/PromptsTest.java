package slide.photoWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The message box, the rate prompt, the launcher entry and the on-exit screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromptsTest {
	/** Shows the unlock prompt as a locked screen opens it, and draws it. */
	static MessageBoxActivity Box(Activity caller) {
		SlideUtil.ShowUnlockPFX(caller);
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
		WallpaperTest.Idle(500);
		StartExample.Screenshot(box.getWindow().getDecorView());
		return box;
	}

	/** The answer, once the box has faded out and closed. */
	static int Closed(MessageBoxActivity box) {
		WallpaperTest.Idle(300);
		assertTrue(box.isFinishing());
		return shadowOf(box).getResultCode();
	}

	@Test
	public void MessageBox() throws Exception {
		// text and both buttons; Yes answers 1, No 2, the close mark and Back close it unanswered
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		MessageBoxActivity box = Box(caller);
		assertEquals(box.getString(R.string.unlock_full_text), ((TextView) box.findViewById(R.id.m_tvDialog)).getText().toString());
		assertEquals(View.VISIBLE, box.findViewById(R.id.m_btnNo).getVisibility());
		box.findViewById(R.id.m_btnYes).performClick();
		assertEquals(1, Closed(box));
		box = Box(caller);
		box.findViewById(R.id.m_btnNo).performClick();
		assertEquals(2, Closed(box));
		box = Box(caller);
		DialogBackgroundView dialog = box.findViewById(R.id.m_dialog);
		PhotoSourceTest.Tap(dialog, dialog.getWidth() - SlideUtil.DPtoPX(20), SlideUtil.DPtoPX(20));
		assertEquals(Activity.RESULT_CANCELED, Closed(box));
		box = Box(caller);
		assertTrue(box.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Activity.RESULT_CANCELED, Closed(box));

		// without a No button, Yes stands alone in the middle
		Intent yesOnly = new Intent(caller, MessageBoxActivity.class).putExtra("text", "?").putExtra("btnYes", R.string.rate_app_yes);
		box = Robolectric.buildActivity(MessageBoxActivity.class, yesOnly).setup().get();
		WallpaperTest.Idle(500);
		View yes = box.findViewById(R.id.m_btnYes);
		assertEquals(View.INVISIBLE, box.findViewById(R.id.m_btnNo).getVisibility());
		assertEquals(Globals.Width / 2f, yes.getLeft() + yes.getWidth() / 2f, 2);
	}

	@Test
	public void RatePrompt() throws Exception {
		// the fifth share that comes back asks for a rating, once; Yes opens the app's market page.
		// The share screen, paused by what it opened, stays for the answer.
		File photo = PhotoSourceTest.Photo(null, "rate.jpg", 0xFFFF0000);
		for (int i = 1; i <= 6; i++) {
			ActivityController<SharePhotoActivity> screen = Robolectric.buildActivity(SharePhotoActivity.class, new Intent().putExtra("filePath", photo.getPath())).setup();
			SharePhotoActivity share = screen.get();
			((ListView) share.findViewById(R.id.m_lvSharing)).performItemClick(null, 1, 1);
			screen.pause();
			assertFalse(share.isFinishing());
			shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
			IntentForResult prompt = shadowOf(share).getNextStartedActivityForResult();
			assertEquals(i == 5, prompt != null);
			if (prompt == null) continue;
			assertEquals(share.getString(R.string.rate_app_title), prompt.intent.getStringExtra("title"));
			screen.resume().pause();
			assertFalse(share.isFinishing());
			shadowOf(share).receiveResult(prompt.intent, 1, prompt.intent);
			assertEquals("market://details?id=slide.photoWallpaper", shadowOf(share).getNextStartedActivity().getDataString());
			shadowOf(share).clearNextStartedActivities();
		}
	}

	@Test
	public void LauncherAndOnExit() throws Exception {
		// the launcher entry opens the live wallpaper picker on this wallpaper
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		assertEquals(HowToActivity.class.getName(), app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		Activity how = Robolectric.buildActivity(HowToActivity.class).setup().get();
		Intent picker = shadowOf(how).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(app, SlideShowWallpaper.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(how.isFinishing());

		// the on-exit screen keeps the first Back; Yes opens the publisher's apps, No just closes
		OnExitActivity exit = Robolectric.buildActivity(OnExitActivity.class).setup().get();
		assertTrue(exit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(exit.isFinishing());
		exit.findViewById(R.id.m_btnYes).performClick();
		assertTrue(shadowOf(exit).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
		assertTrue(exit.isFinishing());
		exit = Robolectric.buildActivity(OnExitActivity.class).setup().get();
		exit.findViewById(R.id.m_btnNo).performClick();
		assertNull(shadowOf(exit).getNextStartedActivity());
		assertTrue(exit.isFinishing());
	}
}
