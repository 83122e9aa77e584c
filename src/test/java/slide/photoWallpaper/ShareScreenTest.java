/*
 * Registers share (ACTION_SEND) and set-as (ACTION_ATTACH_DATA) targets for image/jpeg in the
 * shadow package manager. It then opens SharePhotoActivity on a generated JPEG, reads the labels
 * of its list rows, and taps rows to check the intent each one starts. Target builds the fake
 * resolve entries that the activity's package-manager queries find.
 */
package slide.photoWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

/** The share screen lists share and set-as targets and recommended apps; a tap shares the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {
	/**
	 * The label is set through nonLocalizedLabel, so no resources are needed. The component
	 * becomes pkg + ".Main", which the mail tap expects as its component.
	 */
	static void Target(ShadowPackageManager pm, String action, String pkg, String label) {
		ResolveInfo ri = new ResolveInfo();
		ri.nonLocalizedLabel = label;
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		// The shadow answers only queries whose intent matches this action and type, so the
		// activity must ask with image/jpeg.
		pm.addResolveInfoForIntent(new Intent(action).setType("image/jpeg"), ri);
	}

	@Test
	public void ShareScreen() throws Exception {
		File photo = PhotoSourceTest.Photo(null, "share.jpg", 0xFF3366CC);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		Target(pm, Intent.ACTION_SEND, "com.mail", "mail");
		Target(pm, Intent.ACTION_SEND, "com.chat", "Chat");
		// This package is registered as a share target and also installed, yet the expected rows
		// list neither "Camera ZOOM FX" nor any recommendation for it.
		Target(pm, Intent.ACTION_SEND, "slide.cameraZoom", "Camera ZOOM FX");
		Target(pm, Intent.ACTION_ATTACH_DATA, "com.contacts", "Contact photo");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "slide.cameraZoom";
		pm.installPackage(installed);
		// A static field, reset so that a value left by another test in the same JVM does not
		// carry into this one.
		SharePhotoActivity.m_itemsApp = null;

		// The photo reaches the activity only through the "filePath" extra; setup() runs create,
		// start and resume.
		ActivityController<SharePhotoActivity> screen = Robolectric.buildActivity(SharePhotoActivity.class, new Intent().putExtra("filePath", photo.getPath())).setup();
		SharePhotoActivity share = screen.get();
		assertTrue(((ImageView) share.findViewById(R.id.m_ivPhoto)).getDrawable() instanceof BitmapDrawable);
		// the camera apps are neither share targets nor recommended once installed; capitals sort first
		ArrayList<String> rows = new ArrayList<String>();
		// Each row is either a MyLabel header or a MyListButton; any other item type throws
		// ClassCastException here.
		for (MyListItem item : share.m_items) rows.add(item instanceof MyLabel ? ((MyLabel) item).Text : ((MyListButton) item).Text);
		assertEquals("[SHARE TO APP, Select App, Chat, mail, SET PICTURE AS, Contact photo, RECOMMENDED, Color Splash FX, ]", rows.toString());

		ListView list = share.findViewById(R.id.m_lvSharing);
		Uri uri = Uri.fromFile(photo);
		// "mail" is row 3 in the expected list: 0 SHARE TO APP, 1 Select App, 2 Chat, 3 mail.
		PhotoSourceTest.Tap(list, "mail");
		IntentForResult started = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(20, started.requestCode);
		assertEquals(new ComponentName("com.mail", "com.mail.Main"), started.intent.getComponent());
		// Action, stream extra and type are joined into one string, so a single assertion checks
		// all three.
		assertEquals(Intent.ACTION_SEND + uri + "image/jpeg", started.intent.getAction() + started.intent.getParcelableExtra(Intent.EXTRA_STREAM) + started.intent.getType());
		PhotoSourceTest.Tap(list, "Contact photo");
		started = shadowOf(share).getNextStartedActivityForResult();
		assertEquals("com.contacts", started.intent.getComponent().getPackageName());
		// For set-as, the photo's URI travels as the intent data, not as EXTRA_STREAM.
		assertEquals(Intent.ACTION_ATTACH_DATA + uri + "image/jpeg", started.intent.getAction() + started.intent.getData() + started.intent.getType());
		PhotoSourceTest.Tap(list, "Select App");
		started = shadowOf(share).getNextStartedActivityForResult();
		// "Select App" starts a chooser whose wrapped EXTRA_INTENT carries the photo stream.
		assertEquals(uri, ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		PhotoSourceTest.Tap(list, "Color Splash FX");
		// The market page is started with startActivity rather than for a result, so it is read
		// from the plain started-activity queue.
		assertEquals("market://details?id=slide.colorSplashFX", shadowOf(share).getNextStartedActivity().getDataString());
		// Emptied so the next check sees only what the label click starts.
		shadowOf(share).clearNextStartedActivities();
		// labels do nothing
		list.performItemClick(null, 4, 4);
		assertNull(shadowOf(share).getNextStartedActivity());
		// once no answer is awaited, the screen closes when it goes into the background
		shadowOf(share).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		screen.pause();
		assertTrue(share.isFinishing());
	}
}
