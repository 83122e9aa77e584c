package slide.photoWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

/** The wallpaper as the home screen runs it. instrumentedPackages: the app's clock is the looper's, as on a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowEngine.class, WallpaperTest.ShadowText.class }, instrumentedPackages = "slide.photoWallpaper")
public class WallpaperTest {
	static final int[] COLORS = { 0xFFD02020, 0xFF20A020, 0xFF2040D0, 0xFFE0C020, 0xFFA020C0 };
	final Application m_app = RuntimeEnvironment.getApplication();
	ServiceController<SlideShowWallpaper> m_service;
	WallpaperService.Engine m_engine;
	SlideShowRunner m_runner;

	/** Keeps the text of the last StaticLayout made: the wallpaper lays out its messages with one. */
	@Implements(StaticLayout.class)
	public static class ShadowText {
		static String Text;
		@RealObject StaticLayout m_real;

		@Implementation
		protected void __constructor__(CharSequence source, TextPaint paint, int width, Layout.Alignment align, float mult, float add, boolean pad) {
			Text = source.toString();
			Shadow.invokeConstructor(StaticLayout.class, m_real, from(CharSequence.class, source), from(TextPaint.class, paint), from(int.class, width),
					from(Layout.Alignment.class, align), from(float.class, mult), from(float.class, add), from(boolean.class, pad));
		}
	}

	@Before
	public void SetUp() {
		DBManager.DatabaseHelper.Close(); // the helper is static: a fresh database per test, as on a new install
		SlideUtil.SetPreference(m_app, "photo_folders", Environment.getExternalStorageDirectory().getPath()); // Globals.DefaultFolders is fixed per JVM
	}

	/** A photo of one colour (faintly shaded, so moves show) put into the media store as name.jpg under folder, dated minute minutes after a fixed time. */
	static String AddPhoto(Application app, String folder, String name, int color, int minute) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, 300, color - 0x60606, color + 0x60606, Shader.TileMode.CLAMP));
		new Canvas(bmp).drawPaint(paint);
		File file = new File(app.getCacheDir(), name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		file.setLastModified(1600000000000L + minute * 60000L);
		return StartExample.AddPhoto(app, file, folder);
	}

	void AddPhotos() throws Exception {
		StartExample.Host(m_app);
		for (int i = 0; i < COLORS.length; i++) AddPhoto(m_app, "DCIM/Camera/", "p" + i, COLORS[i], i);
	}

	/** Index in COLORS of a colour (JPEG keeps it within a few levels), else -1. */
	static int ColorNo(int c) {
		for (int i = 0; i < COLORS.length; i++)
			if (Math.abs(Color.red(c) - Color.red(COLORS[i])) + Math.abs(Color.green(c) - Color.green(COLORS[i])) + Math.abs(Color.blue(c) - Color.blue(COLORS[i])) < 40) return i;
		return -1;
	}

	static int PhotoNo(String path) {
		return ColorNo(BitmapFactory.decodeFile(path).getPixel(200, 150));
	}

	/** The wallpaper shown on a 1080x1920 home screen; a previous one is taken down first. */
	void Start() {
		if (m_engine != null) {
			m_engine.onDestroy();
			m_service.destroy();
		}
		ShadowText.Text = null;
		m_service = Robolectric.buildService(SlideShowWallpaper.class).create();
		m_engine = m_service.get().onCreateEngine();
		m_engine.onCreate(m_engine.getSurfaceHolder()); // as the host does when it attaches the engine
		m_engine.onSurfaceChanged(m_engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		m_engine.onVisibilityChanged(true);
		Idle(1000);
		m_runner = getField(m_engine, "m_slideShowRunner");
	}

	static void Idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int Hash(Bitmap bmp) {
		int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return Arrays.hashCode(pixels);
	}

	PhotoPosition LastPlaced() {
		return m_runner.m_photoPositions.get(m_runner.m_photoPositions.size() - 1);
	}

	/** Every slideshow type fills the wide background with the photos, shows its part at the offset, and the next photo animates in at the interval. */
	@Test
	public void Slideshow() throws Exception {
		AddPhotos();
		String[] types = { "overlap", "grid", "collage", "single", "photo_3" };
		for (int t = 0; t < types.length; t++) {
			String type = types[t];
			SlideUtil.SetPreference(m_app, "slideshow_type", type);
			SlideUtil.SetPreference(m_app, "transition_type", t % 2 == 0 ? "drop_photos" : "fade_photos");
			long start = SystemClock.uptimeMillis();
			Start();
			Bitmap all = getField(m_runner, "m_bmpAllPhotos");
			int photo = 0, n = 0;
			for (int y = 5; y < all.getHeight(); y += 40)
				for (int x = 5; x < all.getWidth(); x += 40, n++)
					if (ColorNo(all.getPixel(x, y)) >= 0) photo++;
			assertTrue(type, photo > n / 5);
			PhotoPosition last = LastPlaced(); // an overlap photo may stand past the edge
			assertEquals(type, PhotoNo(m_runner.m_photoList.get(last.PhotoNo)), ColorNo(all.getPixel(Math.min(Math.max(last.Rect.centerX(), 0), all.getWidth() - 1), Math.min(Math.max(last.Rect.centerY(), 0), all.getHeight() - 1))));

			for (float offset : new float[] { 1, 0.5f }) {
				m_engine.onOffsetsChanged(offset, 0, 0.5f, 0, 0, 0);
				int dx = (int) (offset * (all.getWidth() - 1080));
				for (int y = 5; y < 1920; y += 97)
					for (int x = 5; x < 1080; x += 97)
						assertEquals(type, all.getPixel(x + dx, y), ShadowEngine.Screen.getPixel(x, y));
			}

			int placed = m_runner.m_photoPositions.size();
			Idle(8000);
			assertEquals(type, placed, m_runner.m_photoPositions.size());
			int frames = 0;
			for (int i = 0, h = Hash(ShadowEngine.Screen); i < 100 && m_runner.m_photoPositions.size() == placed; i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				if (h != (h = Hash(ShadowEngine.Screen))) frames++;
			}
			assertTrue(type + " " + frames, frames >= 10);
			long elapsed = SystemClock.uptimeMillis() - start;
			assertTrue(type + " " + elapsed, elapsed >= 10000 && elapsed < 10100);
		}
	}

	void AssertMessage(String text) {
		assertEquals(text, ShadowText.Text);
		// drawn over the background: text pixels across the middle, none near the top
		Bitmap screen = ShadowEngine.Screen;
		int middle = 0;
		for (int x = 0; x < 1080; x++) {
			assertEquals(0xFF000000, screen.getPixel(x, 100));
			for (int y = 800; y < 1120; y += 2)
				if (screen.getPixel(x, y) != 0xFF000000) middle++;
		}
		assertTrue(text, middle > 100);
	}

	/** The messages for no storage permission, storage unmounted, an empty media store, no photos in the folders. */
	@Test
	public void Messages() throws Exception {
		Start();
		AssertMessage(m_app.getString(R.string.sdcard_no_storage_permission));
		shadowOf(m_app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Start();
		AssertMessage(m_app.getString(R.string.sdcard_unmounted));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Start();
		AssertMessage(m_app.getString(R.string.initializing));
		AddPhoto(m_app, "Pictures/", "p0", COLORS[0], 0);
		String folder = Environment.getExternalStorageDirectory() + "/DCIM";
		SlideUtil.SetPreference(m_app, "photo_folders", folder);
		Start();
		AssertMessage(m_app.getString(R.string.no_photos) + folder);
	}

	/** The host hands the touch to the engine only when its window takes touches; the launcher's tap command comes either way. */
	void Tap(int x, int y) {
		if (((int) getField(m_engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0)
			m_engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		m_engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
	}

	/** Back on the home screen from a started screen (the wallpaper was hidden meanwhile). */
	void Back() {
		m_engine.onVisibilityChanged(false);
		m_engine.onVisibilityChanged(true);
	}

	Intent NextStarted(Class<?> activity) {
		Intent intent = shadowOf(m_app).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A single tap drops the next photo where tapped; a double tap shares the tapped photo or a screenshot; a lone tap opens the settings. */
	@Test
	public void Taps() throws Exception {
		AddPhotos();
		// without a double-tap action a tap is taken at once
		SlideUtil.SetPreference(m_app, "double_tap_action", "no_action");
		for (String type : new String[] { "overlap", "grid" }) {
			SlideUtil.SetPreference(m_app, "slideshow_type", type);
			Start();
			m_engine.onOffsetsChanged(1, 0, 0.5f, 0, 0, 0);
			Tap(500, 1600);
			Idle(100);
			assertTrue(type, LastPlaced().Rect.contains(500 + m_runner.m_translateX, 1600));
			assertEquals(type, PhotoNo(m_runner.m_photoList.get(LastPlaced().PhotoNo)), ColorNo(ShadowEngine.Screen.getPixel(500, 1600)));
		}

		// with one, a lone tap is taken once no second tap came within 300 ms (on the app's own thread)
		SlideUtil.SetPreference(m_app, "single_tap_action", "edit_settings");
		SlideUtil.SetPreference(m_app, "double_tap_action", "view_share_photo");
		Tap(500, 1600);
		for (int i = 0; i < 250 && shadowOf(m_app).peekNextStartedActivity() == null; i++) Thread.sleep(20);
		NextStarted(SlideShowSettingsActivity.class);
		Back();

		SlideUtil.SetPreference(m_app, "single_tap_action", "no_action");
		int shown = ColorNo(ShadowEngine.Screen.getPixel(500, 1600));
		Idle(1000);
		Tap(500, 1600);
		Idle(100);
		Tap(500, 1600);
		assertEquals(shown, PhotoNo(NextStarted(SharePhotoActivity.class).getStringExtra("filePath")));

		// the screenshot is numbered after the highest one in the app folder
		SlideUtil.SetPreference(m_app, "double_tap_action", "view_share_screenshot");
		File shot = new File(Globals.AppFolder, "Screenshot_8.jpg");
		new File(Globals.AppFolder).mkdirs();
		new File(Globals.AppFolder, "Screenshot_7.jpg").createNewFile();
		Back();
		Bitmap screen = ShadowEngine.Screen.copy(Bitmap.Config.ARGB_8888, false);
		Idle(1000);
		Tap(200, 300);
		Idle(100);
		Tap(200, 300);
		assertEquals(shot.getPath(), NextStarted(SharePhotoActivity.class).getStringExtra("filePath"));
		Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
		for (int y = 50; y < 1920; y += 200)
			for (int x = 50; x < 1080; x += 200)
				assertEquals(ColorNo(screen.getPixel(x, y)), ColorNo(saved.getPixel(x, y)));
		shot.delete();
		new File(Globals.AppFolder, "Screenshot_7.jpg").delete();
	}

	/** The list reloads on unmount and mount broadcasts, and on media-store changes: a new photo shows next. */
	@Test
	public void Reload() throws Exception {
		StartExample.Host(m_app);
		AddPhoto(m_app, "DCIM/", "p0", COLORS[0], 0);
		AddPhoto(m_app, "DCIM/", "p1", COLORS[1], 1);
		Start();
		// a preview of the wallpaper comes and goes meanwhile: the home screen's engine still gets all
		WallpaperService.Engine preview = m_service.get().onCreateEngine();
		preview.onCreate(preview.getSurfaceHolder());
		preview.onSurfaceChanged(preview.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		preview.onVisibilityChanged(true);
		preview.onVisibilityChanged(false);
		preview.onDestroy();
		Uri storage = Uri.fromFile(Environment.getExternalStorageDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		m_app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, storage));
		Idle(100);
		assertEquals(m_app.getString(R.string.sdcard_unmounted), ShadowText.Text);
		assertEquals(0, m_runner.m_photoList.size());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		m_app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
		Idle(100);
		assertEquals(2, m_runner.m_photoList.size());

		// the media scanner adds a photo and the provider notifies the photo's own URI
		String added = AddPhoto(m_app, "DCIM/", "p2", COLORS[2], 2);
		m_app.getContentResolver().notifyChange(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SlideShowRunnerTest.MediaId(m_app, added)), null);
		Idle(100);
		assertEquals(3, m_runner.m_photoList.size());
		int placed = m_runner.m_photoPositions.size();
		for (int i = 0; i < 30 && m_runner.m_photoPositions.size() == placed; i++) Idle(500);
		assertEquals(added, m_runner.m_photoList.get(LastPlaced().PhotoNo));
	}

	/** The background in an empty grid cell (its centre in no photo's place). */
	int Background() {
		Bitmap all = getField(m_runner, "m_bmpAllPhotos");
		for (int x = 240; x < all.getWidth(); x += 480)
			for (int y = 240; y < 1920; y += 480) {
				boolean empty = true;
				for (PhotoPosition p : m_runner.m_photoPositions) empty &= !p.Rect.contains(x, y);
				if (empty) return all.getPixel(x, y);
			}
		throw new AssertionError("no empty cell");
	}

	static int Sum(int c) {
		return Color.red(c) + Color.green(c) + Color.blue(c);
	}

	/** The background colour, or the store's pack picture with brightness and blur, behind the photos. */
	@Test
	public void BackgroundPicture() throws Exception {
		StartExample.Host(m_app);
		AddPhoto(m_app, "DCIM/", "p0", COLORS[0], 0);
		SlideUtil.SetPreference(m_app, "slideshow_type", "grid");
		SlideUtil.SetPreference(m_app, "color_background", 0xFF336699);
		SlideUtil.SetPreference(m_app, "background_picture", "none");
		Start();
		assertEquals(0xFF336699, Background());

		SlideUtil.SetPreference(m_app, "background_picture", "store");
		SlideUtil.SetPreference(m_app, "background_store", "pack_bg_summer/bg1.jpg");
		int picture = SlideUtil.GetBitmapFromAsset(m_app, "pack_bg_summer/bg1.jpg").getPixel(320, 200);
		int[] sums = new int[11];
		for (int brightness : new int[] { 5, 2, 8 }) {
			SlideUtil.SetPreference(m_app, "background_brightness", brightness);
			Start();
			sums[brightness] = Sum(Background());
		}
		assertEquals(Sum(picture), sums[5], 6);
		assertTrue(sums[2] < sums[5] - 60 && sums[8] > sums[5] + 60);
		// blurred: loaded small and drawn up across the whole background
		SlideUtil.SetPreference(m_app, "background_brightness", 5);
		SlideUtil.SetPreference(m_app, "background_blur", 10);
		Start();
		assertEquals(Sum(picture), Sum(Background()), 6);
	}
}
