/*
 * Stands in for the host side of WallpaperService.Engine: the surface holder hands out Canvases
 * over the one static Screen bitmap, so everything the engine draws lands there for tests to read
 * back pixel by pixel. unlockCanvasAndPost does nothing, so Screen keeps the last drawn frame. The
 * desired minimum width and height are the bitmap's own size of 1080x1920.
 */
package slide.photoWallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part of a live wallpaper: a surface that draws into a Bitmap, and the desired size. */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
	/**
	 * Static, so every engine and every test in the JVM draws into this same bitmap, and a frame
	 * stays until something paints over it.
	 */
	public static Bitmap Screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

	private final SurfaceHolder m_holder = new SurfaceHolder() {
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		// Each lock wraps the same bitmap in a new Canvas, with no clipping.
		public Canvas lockCanvas() { return new Canvas(Screen); }
		// The dirty rectangle is ignored; the whole bitmap is handed out.
		public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		public void unlockCanvasAndPost(Canvas canvas) {}
		// The frame is always the bitmap's size, whatever size was passed to onSurfaceChanged.
		public Rect getSurfaceFrame() { return new Rect(0, 0, Screen.getWidth(), Screen.getHeight()); }
		public Surface getSurface() { return null; }
	};

	@Implementation
	protected SurfaceHolder getSurfaceHolder() { return m_holder; }

	@Implementation
	protected int getDesiredMinimumWidth() { return Screen.getWidth(); }

	@Implementation
	protected int getDesiredMinimumHeight() { return Screen.getHeight(); }
}
