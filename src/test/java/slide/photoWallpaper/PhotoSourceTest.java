package slide.photoWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/** The photo source screens (all, camera, folders, single photos) and what the wallpaper then shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowEngine.class)
public class PhotoSourceTest {
	static int m_time = 1000000;

	/** A one-colour JPEG, newer than the last, put into the media store in folder dir. */
	static File Photo(String dir, String name, int color) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		file.setLastModified((m_time += 1000) * 1000L);
		return dir == null ? file : new File(StartExample.AddPhoto(RuntimeEnvironment.getApplication(), file, dir));
	}

	static void Until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static WallpaperService.Engine Wallpaper() {
		WallpaperService.Engine engine = Robolectric.setupService(SlideShowWallpaper.class).onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		return engine;
	}

	/** The photos the wallpaper shows when it comes into view; then the settings cover it again. */
	static String Shown(WallpaperService.Engine engine) throws Exception {
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		Field f = engine.getClass().getDeclaredField("m_slideShowRunner");
		f.setAccessible(true);
		ArrayList<String> names = new ArrayList<String>();
		for (String path : ((SlideShowRunner) f.get(engine)).m_photoList) names.add(new File(path).getName().replaceFirst("-[-0-9]+", "")); // the media store adds a number
		return names.toString();
	}

	/** Taps the row showing this label (a folder row: name and count). */
	static void Tap(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView tv = row.findViewById(list instanceof TreeViewList ? R.id.m_tvFolder : R.id.m_tvLabel);
			if (tv != null && (label.contentEquals(tv.getText()) || tv.getText().toString().startsWith(label + "  ("))) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail(label);
	}

	/** Starts the screen the caller just asked for, with the caller's intent. */
	static <T extends Activity> ActivityController<T> Open(Activity caller, Class<T> screen) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Hands the screen's result back to its caller. */
	static void Back(Activity caller, Activity screen) {
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The visible folders below the storage folder: indent by level, name, count, x when ticked, + when collapsed. */
	static String Tree(ListView list) throws Exception {
		Until(() -> list.getAdapter() != null);
		AbstractTreeViewAdapter<Long> adapter = (AbstractTreeViewAdapter<Long>) list.getAdapter();
		TreeStateManager<Long> tree = adapter.getManager();
		int top = Environment.getExternalStorageDirectory().getPath().split("/").length - 1;
		String s = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			long id = adapter.getTreeId(i);
			if (tree.getLevel(id) < top) continue;
			View row = adapter.getView(i, null, list);
			s += "\n" + " ".repeat(tree.getLevel(id) - top) + ((TextView) row.findViewById(R.id.m_tvFolder)).getText();
			if (((CheckBox) row.findViewById(R.id.m_checkBox)).isChecked()) s += " x";
			if (tree.getNodeInfo(id).isWithChildren() && !tree.getNodeInfo(id).isExpanded()) s += " +";
		}
		return s;
	}

	/** In the settings, "Photo selection", then the choice of that label. */
	static PhotoSelectionActivity Select(Activity settings, String label) {
		Tap((ListView) settings.findViewById(R.id.m_lvSettings), "Photo selection");
		PhotoSelectionActivity selection = Open(settings, PhotoSelectionActivity.class).get();
		Tap((ListView) selection.findViewById(R.id.m_lvComboBox), label);
		assertTrue(selection.isFinishing());
		Back(settings, selection);
		return selection;
	}

	/** Draws the grid until each thumbnail shows its photo's colour (the loader thread builds them). */
	static void AssertThumbnails(SelectPhotosView grid, int... colors) throws Exception {
		assertEquals(colors.length, grid.m_thumbnails.size());
		Bitmap screen = Bitmap.createBitmap(Globals.Width, Globals.Height, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < colors.length; i++) {
			RectF r = grid.m_thumbnails.get(i).Rect;
			int color = colors[i];
			Until(() -> {
				grid.draw(new Canvas(screen));
				int p = screen.getPixel((int) r.centerX(), (int) r.centerY());
				return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 30;
			});
		}
	}

	static void Tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void SinglePhotos() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartExample.Host(app);
		DBManager.DatabaseHelper.Close(); // the app's database helper outlives the test before
		SlideUtil.SetPreference(app, "photo_folders", "" + Environment.getExternalStorageDirectory());
		File[] files = { Photo("DCIM/Camera/", "red.jpg", Color.RED), Photo("DCIM/Camera/", "green.jpg", Color.GREEN), Photo("Pictures/", "blue.jpg", Color.BLUE) };
		WallpaperService.Engine engine = Wallpaper();
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		ActivityController<SelectPhotosActivity> photos = Open(Select(settings, "Select photos"), SelectPhotosActivity.class);

		// the grid shows every photo of the chosen folders, newest first; a tap ticks one
		SelectPhotosView grid = photos.get().findViewById(R.id.m_selectPhotosView);
		AssertThumbnails(grid, Color.BLUE, Color.GREEN, Color.RED);
		RectF green = grid.m_thumbnails.get(1).Rect;
		Tap(grid, green.centerX(), green.centerY());
		assertTrue(grid.m_thumbnails.get(1).IsChecked);

		// leaving saves the ticked photos: the wallpaper shows only those
		photos.pause();
		assertEquals("[green.jpg]", Shown(engine));

		// the thumbnails come from the cache even with the photos gone, and the ticked one comes back ticked
		for (File file : files) assertTrue(file.delete());
		photos = Robolectric.buildActivity(SelectPhotosActivity.class).setup();
		grid = photos.get().findViewById(R.id.m_selectPhotosView);
		AssertThumbnails(grid, Color.BLUE, Color.GREEN, Color.RED);
		assertTrue(grid.m_thumbnails.get(1).IsChecked);
		assertFalse(grid.m_thumbnails.get(0).IsChecked);
		photos.pause();
	}

	@Test
	public void NoPhotos() throws Exception {
		// with no photos the folder screen says so, and leaving keeps the saved folders
		StartExample.Host(RuntimeEnvironment.getApplication());
		SlideUtil.SetPreference(RuntimeEnvironment.getApplication(), "photo_folders", "/sdcard/a");
		ActivityController<SelectFoldersActivity> folders = Robolectric.buildActivity(SelectFoldersActivity.class).setup();
		Until(() -> folders.get().findViewById(R.id.m_tvNoPhotos).getVisibility() == View.VISIBLE);
		folders.pause();
		assertEquals("/sdcard/a", SlideUtil.GetPreference(folders.get(), "photo_folders", null));

		// so does leaving while the tree is still being built (held where it reads the saved folders)
		Photo("DCIM/", "a.jpg", Color.RED);
		Object prefs = ReflectionHelpers.getField(PreferenceManager.getDefaultSharedPreferences(folders.get()), "mLock");
		synchronized (prefs) {
			ActivityController<SelectFoldersActivity> building = Robolectric.buildActivity(SelectFoldersActivity.class).setup();
			Until(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(t.getValue()).contains("PopulateFolders")));
			building.pause();
		}
		assertEquals("/sdcard/a", SlideUtil.GetPreference(folders.get(), "photo_folders", null));
	}

	@Test
	public void Folders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartExample.Host(app);
		Photo("DCIM/Camera/", "cam.jpg", 0xFFFF0000);
		Photo("Pictures/Chat/Media/", "c1.jpg", 0xFF00FF00);
		Photo("Pictures/Chat Archive/", "ca.jpg", 0xFF0000FF);
		Photo("Pictures/Chat/Media/", "c2.jpg", 0xFF00FF00);
		WallpaperService.Engine engine = Wallpaper();
		SlideShowSettingsActivity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		// all photos, then only camera photos
		Select(settings, "All photos");
		assertEquals("[c2.jpg, ca.jpg, c1.jpg, cam.jpg]", Shown(engine));
		Select(settings, "All camera photos");
		assertEquals("[cam.jpg]", Shown(engine));

		// folders: the saved camera folder comes back ticked with its parents expanded
		ActivityController<SelectFoldersActivity> folders = Open(Select(settings, "Select folders"), SelectFoldersActivity.class);
		ListView tree = folders.get().findViewById(R.id.m_tvFolders);
		assertEquals("\nDCIM  (1)\n Camera  (1) x\nPictures  (3) +", Tree(tree));
		// "Chat Archive" does not take the subfolders of "Chat"
		Tap(tree, "Pictures");
		Tap(tree, "Chat");
		assertEquals("\nDCIM  (1)\n Camera  (1) x\nPictures  (3)\n Chat  (2)\n  Media  (2)\n Chat Archive  (1)", Tree(tree));
		Tap(tree, "Media");
		Tap(tree, "Camera");
		Tap(tree, "DCIM");
		assertEquals("\nDCIM  (1) +\nPictures  (3)\n Chat  (2)\n  Media  (2) x\n Chat Archive  (1)", Tree(tree));
		Tap(tree, "Chat");
		assertEquals("\nDCIM  (1) +\nPictures  (3)\n Chat  (2) +\n Chat Archive  (1)", Tree(tree));

		// leaving saves the ticked folders; the wallpaper shows only their photos, and they come back ticked
		folders.pause();
		assertEquals("[c2.jpg, c1.jpg]", Shown(engine));
		tree = Robolectric.buildActivity(SelectFoldersActivity.class).setup().get().findViewById(R.id.m_tvFolders);
		assertEquals("\nDCIM  (1) +\nPictures  (3)\n Chat  (2)\n  Media  (2) x\n Chat Archive  (1)", Tree(tree));
	}
}
