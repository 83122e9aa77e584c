/*
 * Tests the photo effects picked in settings, both on the wallpaper as it draws and on the effect
 * selection screen. Show() stores settings and a photo, starts the wallpaper engine on a 1080x1920
 * surface and classifies the pixels of ShadowEngine.Screen. Open() builds the effect screen and
 * keeps it in m_screen, which Accept() and the result checks need, so Open() must run first.
 * Tile() reads a tile's bitmap and tick state, and Tap() sends it a touch. SetUp() resets the
 * static database helper and globals shared with earlier tests.
 */
package slide.photoWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import slide.fx.FilterProcessorTest;

/** Effects chosen in settings on the wallpaper's photos, and the effect screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowEngine.class)
public class EffectsTest {
	Application m_app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced by each Open(); Accept() and the shadow result checks read the last screen opened.
	 */
	SelectFXActivity m_screen;
	/**
	 * Event clock for Tap(): each touch moves it 50 ms, and each tap then moves it 1000 ms more,
	 * so two taps on one tile stand a second apart.
	 */
	long m_time = 1000;

	@Before
	public void SetUp() {
		// the database and storage of this test's app, not those kept from an earlier test
		DBManager.DatabaseHelper.Close();
		// Default photo folders are the external storage root.
		Globals.DefaultFolders = "" + Environment.getExternalStorageDirectory();
		// Each test starts locked; LockedEffectsFreeFramesAndFrameColour needs Mosaic locked.
		Globals.HasUnlockedFull = false;
	}

	/**
	 * Largest channel minus smallest, 0 for any grey: 0xFF808080 gives 0, and red 200, green 100,
	 * blue 50 gives 150.
	 */
	static int Spread(int c) {
		return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
	}

	/** Shows the wallpaper of slideshow type on a photo with B&W and a frame selected; gives the grey photo and frame pixel counts. */
	int[] Show(String type) throws Exception {
		StartExample.Host(m_app);
		File jpeg = new File(m_app.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			FilterProcessorTest.Photo(900, 600).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		StartExample.AddPhoto(m_app, jpeg, "DCIM/Camera/");
		SlideUtil.SetPreference(m_app, "slideshow_type", type);
		DBManager.SelectFX(m_app, "Cinematic", "B&W");
		DBManager.SelectFX(m_app, "Frame", "Rounded White");
		// Pure red, so frame pixels are the ones with red over 200 and green under 40.
		SlideUtil.SetPreference(m_app, "color_frame", 0xFFFF0000);

		// Cleared to transparent, so nothing drawn by an earlier Show() is counted; a 0 pixel has
		// spread 0 and green 0, so it falls in no count.
		ShadowEngine.Screen.eraseColor(0);
		WallpaperService.Engine engine = Robolectric.setupService(SlideShowWallpaper.class).onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		// Three seconds of main looper time let the engine load the photo and draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// the photo in greys, a frame in the frame colour, nothing else coloured
		int[] screen = new int[1080 * 1920], counts = new int[2];
		ShadowEngine.Screen.getPixels(screen, 0, 1080, 0, 0, 1080, 1920);
		for (int c : screen) {
			// Frame red goes to counts[1]. Any other coloured pixel must be a red blend over grey:
			// 0xFFC08080 has red 192, spread 64, red above green and green equal to blue, so it
			// passes. Greys brighter than green 100 count as photo; darker greys count as neither.
			if (Color.red(c) > 200 && Color.green(c) < 40)
				counts[1]++;
			else if (Spread(c) > 6)
				assertTrue(Integer.toHexString(c), Color.red(c) > Color.green(c) && Math.abs(Color.green(c) - Color.blue(c)) < 4);
			else if (Color.green(c) > 100)
				counts[0]++;
		}
		return counts;
	}

	@Test
	public void WallpaperPhotosGetTheSelectedEffects() throws Exception {
		int[] counts = Show("overlap"); // an overlap photo may stand partly past the screen's edge
		// Looser grey bound than the single type, because part of the photo may fall off screen.
		assertTrue(counts[0] + " " + counts[1], counts[0] > 30000 && counts[1] > 2000);
	}

	@Test
	public void SinglePhotoGetsEffectsAfterPlacingWithoutFrame() throws Exception {
		// effects on the placed photo; the single photo has no frame
		int[] counts = Show("single");
		// No frame pixels at all; the effect still turns the placed photo grey.
		assertTrue(counts[0] > 100000 && counts[1] == 0);
	}

	SelectFXView Open(String groups) {
		// as the settings screen starts it
		Intent intent = new Intent(m_app, SelectFXActivity.class).putExtra("groups", groups).putExtra("examplePic", R.drawable.photo_placeholder);
		// setup() runs the create, start and resume steps with the same intent the settings screen
		// sends.
		m_screen = Robolectric.buildActivity(SelectFXActivity.class, intent).setup().get();
		// Idling lets the screen build its tiles before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (SelectFXView) m_screen.findViewById(R.id.m_selectFXView);
	}

	/**
	 * Reads the private tile list by reflection. Returns null when no tile has that name, and
	 * callers then fail on the null.
	 */
	@SuppressWarnings("unchecked")
	static MyView Tile(SelectFXView view, String name) throws Exception {
		Field field = SelectFXView.class.getDeclaredField("m_views");
		field.setAccessible(true);
		for (MyView tile : (ArrayList<MyView>) field.get(view))
			if (tile.FXName.equals(name))
				return tile;
		return null;
	}

	void Tap(SelectFXView view, MyView tile) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			view.dispatchTouchEvent(MotionEvent.obtain(m_time, m_time += 50, action, tile.Rect.centerX(), tile.Rect.centerY(), 0));
		m_time += 1000;
	}

	ImageView Accept() {
		return ((ToolbarView) m_screen.findViewById(R.id.m_toolbarTop)).m_btnAccept;
	}

	@Test
	public void EffectScreenSavesTheTappedTiles() throws Exception {
		// the camera app installed unlocks the effects
		PackageInfo camera = new PackageInfo();
		camera.packageName = "slide.cameraZoom";
		shadowOf(m_app.getPackageManager()).installPackage(camera);

		SelectFXView view = Open("Vintage / Lomo / Cinematic / Funky");
		// tiles of the example picture through each effect: B&W grey, Sepia brown
		int bw = Tile(view, "B&W").m_bitmap.getPixel(20, 20), sepia = Tile(view, "Sepia").m_bitmap.getPixel(20, 20);
		// The placeholder pixel is coloured (spread over 20), so the zero spread on the B&W tile
		// comes from the effect.
		assertTrue(Spread(BitmapFactory.decodeResource(m_app.getResources(), R.drawable.photo_placeholder).getPixel(20, 20)) > 20);
		assertEquals(0, Spread(bw));
		// Sepia as red over green over blue, each by more than 10.
		assertTrue(Color.red(sepia) > Color.green(sepia) + 10 && Color.green(sepia) > Color.blue(sepia) + 10);
		Tap(view, Tile(view, "B&W"));
		Tap(view, Tile(view, "Sepia"));
		Tap(view, Tile(view, "Sepia"));
		// Tapping toggles a tile: Sepia ticked, then unticked. Ticking Sepia did not clear B&W.
		assertTrue(Tile(view, "B&W").IsChecked && !Tile(view, "Sepia").IsChecked);
		Accept().performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(m_screen).getResultCode());
		// The " / " separated group label is saved under the groups joined by backquotes.
		assertEquals(Arrays.asList("B&W"), DBManager.GetSelectedFX(m_app, "Vintage`Lomo`Cinematic`Funky"));
		assertTrue(Tile(Open("Vintage / Lomo / Cinematic / Funky"), "B&W").IsChecked);
	}

	@Test
	public void LockedEffectsFreeFramesAndFrameColour() throws Exception {
		SelectFXView view = Open("Mirror / Distort / Tilt-shift");
		Tap(view, Tile(view, "Mosaic"));
		// The tap on a locked tile neither ticks it nor enables accept; it starts GetCZFXActivity
		// instead.
		assertFalse(Tile(view, "Mosaic").IsChecked || Accept().isEnabled());
		assertEquals(GetCZFXActivity.class.getName(), shadowOf(m_screen).getNextStartedActivity().getComponent().getClassName());

		// frames are free; the frame colour tile opens the colour picker on color_frame
		view = Open("Frame");
		// Frames are open while HasUnlockedFull is false.
		assertTrue(Accept().isEnabled());
		Tap(view, Tile(view, "FrameColor"));
		Intent pick = shadowOf(m_screen).getNextStartedActivity();
		ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.m_lvComboBox);
		list.performItemClick(null, 5, 5);
		// The picker saves the colour itself, before its result reaches the effect screen.
		assertEquals(0xFFC62828, SlideUtil.GetPreferenceColorFrame(m_app));
		// Delivering the picker's result makes the effect screen redraw its frame tiles.
		shadowOf(m_screen).receiveResult(pick, shadowOf(picker).getResultCode(), null);
		// the frame tiles redrawn in the new colour
		MyView thin = Tile(view, "Thin White");
		// The left edge column, at mid-height, lies on the thin frame.
		assertEquals(0xFFC62828, thin.m_bitmap.getPixel(1, thin.m_bitmap.getHeight() / 2));
		Tap(view, thin);
		Accept().performClick();
		assertEquals(Arrays.asList("Thin White"), DBManager.GetSelectedFX(m_app, "Frame"));
	}
}
