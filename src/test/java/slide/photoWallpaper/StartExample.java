package slide.photoWallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: runs the wallpaper on the JPEGs of -Dphotos=DIR as a phone would, doing only the
 * host's part (permission, mounted storage, the media scanner, a surface), and writes frames and a
 * settings screenshot as PNG files to target/start. Left out of the default test run:
 * mvn -q test -Dtest=StartExample -Dphotos=DIR
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// instrumentedPackages: the app's System.currentTimeMillis runs on the looper's clock, as the phone's one clock
@Config(shadows = ShadowEngine.class, instrumentedPackages = "slide.photoWallpaper")
public class StartExample {
	static final File OUT = new File("target/start");

	@Test
	public void Start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host(app);
		File[] photos = new File(System.getProperty("photos", "photos")).listFiles((dir, name) -> name.toLowerCase().endsWith(".jpg"));
		Arrays.sort(photos);
		for (File photo : photos) AddPhoto(app, photo, "DCIM/Camera/");

		SlideShowWallpaper service = Robolectric.setupService(SlideShowWallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder()); // as the host does when it attaches the engine
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, ShadowEngine.Screen.getWidth(), ShadowEngine.Screen.getHeight());
		engine.onVisibilityChanged(true);

		OUT.mkdirs();
		for (int i = 1; i <= 6; i++) {
			// the home screen pages across as the photos drop in
			engine.onOffsetsChanged((i % 3) / 2f, 0, 0.5f, 0, 0, 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			Save(ShadowEngine.Screen, "frame_" + i + ".png");
		}

		Activity settings = Robolectric.buildActivity(SlideShowSettingsActivity.class).setup().get();
		Save(Screenshot(settings.getWindow().getDecorView()), "settings.png");
		System.out.println("Frames and settings screenshot written to " + OUT.getAbsolutePath());
	}

	/** The host's part: storage permission granted and external storage mounted. */
	static void Host(Application app) {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Does what the media scanner does for one JPEG: a media-store row, then the file at its _data. */
	static String AddPhoto(Application app, File photo, String relativePath) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, photo.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.MediaColumns.TITLE, photo.getName().replaceFirst("\\.[^.]*$", ""));
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, photo.lastModified() / 1000);
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		String path;
		try (Cursor cursor = app.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			cursor.moveToFirst();
			path = cursor.getString(0);
		}
		new File(path).getParentFile().mkdirs();
		Files.copy(photo.toPath(), new File(path).toPath());
		return path;
	}

	static Bitmap Screenshot(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void Save(Bitmap bitmap, String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
