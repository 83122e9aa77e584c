package slide.photoWallpaper;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import slide.fx.MyFilter;

/** The rules the slideshow rests on: the photo list, the landing cells, the interval. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "slide.photoWallpaper")
public class SlideShowRunnerTest {
	final Application m_app = RuntimeEnvironment.getApplication();

	@Before
	public void SetUp() {
		DBManager.DatabaseHelper.Close(); // the helper is static: a fresh database per test
		StartExample.Host(m_app);
		SlideUtil.SetPreference(m_app, "photo_folders", Environment.getExternalStorageDirectory().getPath()); // Globals.DefaultFolders is fixed per JVM
	}

	ArrayList<String> PhotoList(String order) {
		SlideUtil.SetPreference(m_app, "photo_order", order);
		SlideShowRunner runner = new SlideShowRunner(m_app);
		runner.GetPhotoList();
		return runner.m_photoList;
	}

	static int MediaId(Application app, String path) {
		try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] { path }, null)) {
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	/** Chosen folders match their subfolders, in any case, but not longer names; select_photos keeps the chosen ones in them; the four sort orders. */
	@Test
	public void PhotoList() throws Exception {
		String a = WallpaperTest.AddPhoto(m_app, "DCIM/Camera/", "b", 0xFF808080, 3);
		String b = WallpaperTest.AddPhoto(m_app, "DCIM/", "c", 0xFF808080, 1);
		String c = WallpaperTest.AddPhoto(m_app, "Pictures/", "a", 0xFF808080, 2);
		String d = WallpaperTest.AddPhoto(m_app, "DCIMX/", "d", 0xFF808080, 4);
		String storage = Environment.getExternalStorageDirectory().getPath();
		SlideUtil.SetPreference(m_app, "photo_folders", storage + "/dcim|" + storage + "/Pictures");
		assertEquals(Arrays.asList(a, c, b), PhotoList("date_desc"));
		assertEquals(Arrays.asList(b, c, a), PhotoList("date_asc"));
		assertEquals(Arrays.asList(c, a, b), PhotoList("name_asc"));
		assertEquals(Arrays.asList(b, a, c), PhotoList("name_desc"));

		SlideUtil.SetPreference(m_app, "photo_selection", "select_photos");
		DBManager.SelectPhotos(m_app, new ArrayList<>(Arrays.asList(MediaId(m_app, a), MediaId(m_app, c), MediaId(m_app, d))));
		assertEquals(Arrays.asList(c, a), PhotoList("name_asc"));
	}

	/** Each slideshow type's landing cells tile the wide bitmap, portrait and landscape; collage cells stay inside their third. */
	@Test
	public void LandingCells() {
		for (String type : new String[] { "grid", "collage", "single", "photo_3" })
			for (int[] size : new int[][] { { 1080, 1920 }, { 1920, 1080 } }) {
				SlideUtil.SetPreference(m_app, "slideshow_type", type);
				SlideShowRunner runner = new SlideShowRunner(m_app);
				runner.SetDimensions(size[0], size[1], false);
				ArrayList<Rect> cells = getField(runner, "m_landingPositions");
				int width = runner.m_widthTotal, third = width / 3;
				long area = 0;
				for (int i = 0; i < cells.size(); i++) {
					Rect cell = new Rect(cells.get(i));
					assertTrue(type, cell.intersect(0, 0, width, size[1]));
					area += cell.width() * cell.height();
					for (int j = 0; j < i; j++) assertFalse(type, Rect.intersects(cells.get(i), cells.get(j)));
					if (type.equals("collage")) assertEquals(cell.left / third, (cell.right - 1) / third);
				}
				assertEquals(type, (long) width * size[1], area);
				if (!type.equals("collage")) assertEquals(type, type.equals("grid") ? (size[0] < size[1] ? 28 : 12) : type.equals("photo_3") ? 3 : 1, cells.size());
			}
	}

	/** A drop after photos went away, or with none at all, neither stalls nor crashes; an overlap photo that can't be read shows as the placeholder, effects or not. */
	@Test
	public void MissingPhotos() throws Exception {
		SlideUtil.SetPreference(m_app, "slideshow_type", "grid");
		SlideShowRunner runner = new SlideShowRunner(m_app);
		runner.SetDimensions(1080, 1920, false);
		runner.DropNextPhoto(500, 500);
		assertNull(getField(runner, "m_bmpCurrentPhoto"));

		WallpaperTest.AddPhoto(m_app, "DCIM/", "a", 0xFF808080, 0);
		WallpaperTest.AddPhoto(m_app, "DCIM/", "b", 0xFF808080, 1);
		String last = WallpaperTest.AddPhoto(m_app, "Pictures/", "c", 0xFF808080, 2);
		runner.SetDimensions(1080, 1920, false);
		// the list shrinks to one photo, none of them new
		SlideUtil.SetPreference(m_app, "photo_folders", new File(last).getParent());
		runner.GetPhotoList();
		assertTrue(runner.m_photoList.size() <= (int) getField(runner, "m_photoNo"));
		runner.DropNextPhoto(500, 500);
		assertNotNull(getField(runner, "m_bmpCurrentPhoto"));

		Files.write(new File(last).toPath(), "not a photo".getBytes());
		SlideUtil.SetPreference(m_app, "slideshow_type", "overlap");
		SlideUtil.InitFX(m_app);
		DBManager.SelectFX(m_app, "Vintage", MyFilter.GetFilters("Vintage").get(0).Name);
		runner.ResetCanvas();
		assertEquals(2, runner.m_photoPositions.size());
	}

	/** The next drop is due one interval after the last drop started, however long its animation ran. */
	@Test
	public void Interval() throws Exception {
		WallpaperTest.AddPhoto(m_app, "DCIM/", "a", 0xFF808080, 0);
		SlideUtil.SetPreference(m_app, "slideshow_interval", "20");
		SlideShowRunner runner = new SlideShowRunner(m_app);
		runner.SetDimensions(1080, 1920, false);
		long start = runner.m_nextAnimationTime + 1;
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		assertTrue(runner.UpdatePhotos()); // the drop starts
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		while (runner.UpdatePhotos()) {
		}
		assertEquals(start + 20000, runner.m_nextAnimationTime);
		ShadowSystemClock.advanceBy(Duration.ofMillis(16999));
		assertFalse(runner.UpdatePhotos());
		ShadowSystemClock.advanceBy(Duration.ofMillis(2));
		assertTrue(runner.UpdatePhotos());
	}
}
