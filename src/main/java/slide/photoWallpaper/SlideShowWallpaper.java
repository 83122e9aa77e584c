/*
 * Runs a photo slideshow as a live wallpaper. Each engine owns a SlideShowRunner that loads,
 * positions and draws photos. UpdateDrawFrame is the one draw step; surface, offset, visibility,
 * tap, media-mount and content-change callbacks all lead to it. After drawing, it reschedules
 * itself on the engine's handler, but only while the engine is visible: at once while the runner
 * reports more animation, otherwise at the next animation time. Tap timing picks a single-tap or
 * double-tap action from preferences: drop a photo, share a photo or screenshot, or open settings.
 */
package slide.photoWallpaper;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Live wallpaper service. Broadcasts and media changes are forwarded to m_engines, every engine
 * returned by onCreateEngine and not yet destroyed (the home screen's, and a preview's).
 */
public class SlideShowWallpaper extends WallpaperService {
	private final ArrayList<MyEngine> m_engines = new ArrayList<MyEngine>();

	/**
	 * Registered in the service's onCreate for media mount and unmount; each engine decides what
	 * to do per action.
	 */
	private BroadcastReceiver m_sdCardInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (MyEngine engine : m_engines) engine.onReceive(context, intent);
		}
	};

	class MyEngine extends Engine {
		/**
		 * Held per engine and read by the draw loop, so no frame is drawn or scheduled while this
		 * engine is hidden.
		 */
		private boolean m_visible;

		/**
		 * Latest horizontal wallpaper offset from onOffsetsChanged, passed to both drawing and
		 * screenshots so they match the current home-screen scroll position.
		 */
		private float m_xOffset;

		/**
		 * All redraw scheduling goes through this handler with this one Runnable, and
		 * UpdateDrawFrame removes the pending callback before each post, so redraws do not pile
		 * up.
		 */
		private final Handler m_handlerDrawFrame = new Handler();
		private final Runnable m_updateDrawFrame = new Runnable() {
			public void run() {
				UpdateDrawFrame();
			}
		};

		private SlideShowRunner m_slideShowRunner;
		private Context m_context;

		/**
		 * While true, every drawn frame is darkened by a translucent overlay; it is set just
		 * before an activity is started and cleared when the engine is hidden.
		 */
		private boolean m_launchingIntent = false;

// simple tapping
		private int m_photoClicked;

// double tapping
		private long m_lastActionDown;
		/**
		 * Volatile because the single-tap background thread reads it while taps on the engine's
		 * thread write it.
		 */
		private volatile long m_lastTap;

		public MyEngine(Context context) {
			super();

			m_context = context;

			m_slideShowRunner = new SlideShowRunner(m_context);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removing the engine here stops broadcasts and media changes from reaching it, and
			// any queued frame is cancelled too.
			m_engines.remove(this);
			m_handlerDrawFrame.removeCallbacks(m_updateDrawFrame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			m_visible = visible;
			if (visible) {
// clear the cache and dimensions when changing settings
				if (SlideUtil.GetPreference(m_context, "NeedRestart", true)) {
					if (m_slideShowRunner != null) {
						m_slideShowRunner.ResetCanvas();

						if (!m_slideShowRunner.HasStoragePermission) m_slideShowRunner.HasStoragePermission = SlideUtil.CheckStoragePermission(m_context, false);
						m_slideShowRunner.NeedUpdatePhotoList = true;
					}
				}

				// Preferences are reread on every showing, after any reset above, before the first
				// frame is drawn.
				if (m_slideShowRunner != null) m_slideShowRunner.GetPreferences();

				UpdateDrawFrame();
			} else {
				// Clearing here means the dim overlay is gone the next time the wallpaper is
				// shown.
				m_launchingIntent = false;

				SlideUtil.SetPreference(m_context, "NeedRestart", false);

				// UpdateDrawFrame only reschedules while visible; this cancels the frame already
				// queued.
				m_handlerDrawFrame.removeCallbacks(m_updateDrawFrame);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				m_lastActionDown = System.currentTimeMillis();
			}

			super.onTouchEvent(event);
		}

		@Override
		public Bundle onCommand(String action, final int x, final int y, int z, Bundle extras, boolean resultRequested) {
			if (action.equals(WallpaperManager.COMMAND_TAP)) {
				// A tap counts only if its touch-down came under 300 ms earlier: down at 1000 ms
				// and tap at 1250 ms is handled, tap at 1400 ms is ignored.
				if (System.currentTimeMillis() - m_lastActionDown < 300) {
					// Without storage permission, any quick tap opens the settings instead.
					if (m_slideShowRunner.HasStoragePermission) {
						m_photoClicked = -1;
						// The search runs from the last entry to the first, so the last matching
						// rectangle wins where they overlap. x is shifted by m_translateX into the
						// rectangles' coordinates; y is used unchanged.
						for (int i = m_slideShowRunner.m_photoPositions.size() - 1; i >= 0; i--) {
							PhotoPosition pp = m_slideShowRunner.m_photoPositions.get(i);
							if (pp.Rect.contains(x + m_slideShowRunner.m_translateX, y)) {
								m_photoClicked = pp.PhotoNo;
								break;
							}
						}

						// When a double-tap action is set, a single tap must wait to see whether a
						// second one follows; otherwise the single-tap action runs at once.
						if (!SlideUtil.GetPreferenceDoubleTapAction(m_context).equals("no_action")) {
							// Example: a first tap at 0 ms sets m_lastTap and starts the waiting
							// thread. A second tap at 250 ms runs the double-tap action and
							// rewrites m_lastTap, so the thread sees a changed value and does
							// nothing.
							if (System.currentTimeMillis() - m_lastTap <= 300) {
								m_lastTap = System.currentTimeMillis();
								TapAction(false, x, y);
							} else {
								m_lastTap = System.currentTimeMillis();
								// Waits 300 ms. If m_lastTap has not changed by then, no second
								// tap came, so the single-tap action runs on this background
								// thread. This tap's time is taken before the thread starts.
								final long lastTap = m_lastTap;
								new Thread() {
									public void run() {
										SlideUtil.Sleep(300);
										if (lastTap == m_lastTap) { // no second tap arrived, so it is a simple tap
											TapAction(true, x, y);
										}
									}
								}.start();
							}
						} else {
							TapAction(true, x, y);
						}
					} else {
						EditSettings();
					}
				}
			}

			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		/**
		 * An action string matching none of the four branches, such as "no_action", does nothing.
		 * For a single tap this may run on the background thread.
		 */
		private void TapAction(boolean simpleTap, int x, final int y) {
			String action;
			if (simpleTap) action = SlideUtil.GetPreferenceSingleTapAction(m_context);
			else action = SlideUtil.GetPreferenceDoubleTapAction(m_context);

			if (action.equals("drop_next_photo")) DropNextPhoto(x, y);
			else if (action.equals("view_share_photo")) ViewSharePhoto();
			else if (action.equals("view_share_screenshot")) ViewShareScreenshot();
			else if (action.equals("edit_settings")) EditSettings();
		}

		private void DropNextPhoto(int x, int y) {
			m_slideShowRunner.DropNextPhoto(x, y);
			UpdateDrawFrame();
		}

		private void ViewSharePhoto() {
			// Checks that m_photoClicked is still a valid index (size >= index + 1 is index <
			// size), since the list may have changed after the tap.
			if (m_photoClicked != -1 && m_slideShowRunner.m_photoList.size() >= m_photoClicked + 1) {
				SharePhoto(m_slideShowRunner.m_photoList.get(m_photoClicked));
			}
		}

		private void ViewShareScreenshot() {
			// Screenshots are numbered one past the highest existing number, so earlier files are
			// not overwritten.
			int screenshotID = GetNextScreenshotID();
			String filePath = Globals.AppFolder + "/Screenshot_" + screenshotID + ".jpg";

			// The bitmap is recycled right after saving; only the file path is handed on.
			Bitmap bitmap = m_slideShowRunner.GetScreenshot(m_xOffset);
			SlideUtil.SavePicture(bitmap, filePath);
			bitmap.recycle();
			SharePhoto(filePath);
		}

		private void SharePhoto(String filePath) {
			m_launchingIntent = true; // it is time for launching Intent
			// Redraws now so the dim overlay appears before the activity starts.
			UpdateDrawFrame();
			Intent intent = new Intent(m_context, SharePhotoActivity.class);
			intent.putExtra("filePath", filePath);
			// NEW_TASK is required because the activity is started from a service context rather
			// than an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(intent);
		}

		private void EditSettings() {
			m_launchingIntent = true; // it is time for launching Intent

			UpdateDrawFrame();
			Intent intent = new Intent(m_context, SlideShowSettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(intent);
		}

		public int GetNextScreenshotID() {
			SlideUtil.EnsureDirectory(Globals.AppFolder);
			File[] files = new File(Globals.AppFolder).listFiles(new ScreenshotFilter());

			int lastScreenshotID = 0;
			if (files != null) {
				for (File file : files) {
					try {
						// Example: "Screenshot_7.jpg" gives 7. A name whose middle is not an
						// integer throws and is skipped. An empty or null listing returns 1.
						lastScreenshotID = Math.max(Integer.parseInt(file.getName().replace("Screenshot_", "").replace(".jpg", "")), lastScreenshotID);
					} catch (Exception ignore) {
					}
				}
			}

			return lastScreenshotID + 1;
		}

		public class ScreenshotFilter implements FilenameFilter {
			@Override
			public boolean accept(File dir, String name) {
				return (name.startsWith("Screenshot_") && name.endsWith(".jpg"));
			}
		}

		public void onReceive(Context context, Intent intent) {
			if (m_slideShowRunner != null) {
				String action = intent.getAction();
				// Both mount and unmount mark the photo list for reload and redraw; other actions
				// are ignored.
				if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					m_slideShowRunner.IsMounted = false;
					m_slideShowRunner.NeedUpdatePhotoList = true;
					UpdateDrawFrame();
				} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
					m_slideShowRunner.IsMounted = true;
					m_slideShowRunner.NeedUpdatePhotoList = true;
					UpdateDrawFrame();
				}
			}
		}

		/**
		 * Called by the service's media observer for every live engine.
		 */
		public void NewContent() {
			if (m_slideShowRunner != null) {
				m_slideShowRunner.NeedUpdatePhotoList = true;
				UpdateDrawFrame();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// autoScale is false only when width and the desired minimum width are positive and
			// the smaller desired side fits the smaller surface side. Example: desired 1080x1920
			// on a 1080x1920 surface gives 1080 <= 1080, so false; on 720x1280, 1080 > 720, so
			// true.
			boolean autoScale = !(width > 0 && getDesiredMinimumWidth() > 0 && Math.min(getDesiredMinimumWidth(), getDesiredMinimumHeight()) <= Math.min(width, height));

			if (m_slideShowRunner != null) m_slideShowRunner.SetDimensions(width, height, autoScale);

			UpdateDrawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Per WallpaperService, xOffset runs from 0 to 1 across the home screens; drawing
			// happens at once so scrolling follows the finger.
			m_xOffset = xOffset;

			UpdateDrawFrame();
		}

		void UpdateDrawFrame() {
			SurfaceHolder surfaceHolder = getSurfaceHolder();
			boolean needNextFrame = false;

			Canvas canvas = null;
			try {
				// lockCanvas can return null when no surface is ready; nothing is drawn then, but
				// rescheduling below still runs.
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					if (m_visible && m_slideShowRunner != null) {
						// UpdateDrawFrame can be reached from the tap background thread through
						// DropNextPhoto, so updating and drawing are serialized on the engine.
						synchronized (this) {
							needNextFrame = m_slideShowRunner.UpdatePhotos();
							m_slideShowRunner.DrawPhotos(canvas, m_xOffset, true, false);

							// Half-transparent black laid over the finished frame.
							if (m_launchingIntent) canvas.drawColor(0x88000000);
						}
					}
				}
			} finally {
				try {
					// An IllegalArgumentException from posting is swallowed, so scheduling below
					// still runs.
					if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);
				} catch (IllegalArgumentException ignore) {
				}
			}

			m_handlerDrawFrame.removeCallbacks(m_updateDrawFrame);
			if (m_visible) {
				if (needNextFrame) {
					m_handlerDrawFrame.post(m_updateDrawFrame);
				} else if (m_slideShowRunner != null) {
					// Example: next animation 5000 ms away gives 5000; already past gives 1; 60000
					// away gives 30000, so the loop wakes at least every 30 s while visible.
					long delay = SlideUtil.Clamp(m_slideShowRunner.m_nextAnimationTime - System.currentTimeMillis(), 1L, 30000L);
					m_handlerDrawFrame.postDelayed(m_updateDrawFrame, delay);
				}
			}
		}
	}

	private ContentObserver m_contentObserver;

	private class MyObserver extends ContentObserver {
		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			for (MyEngine engine : m_engines) engine.NewContent();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SlideUtil.GetVersionName(this); // to initialize
		SlideUtil.InitFX(this);

		Globals.DisplayMetrics = getResources().getDisplayMetrics();

		IntentFilter sdCardInfoFilter = new IntentFilter();
		sdCardInfoFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		sdCardInfoFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount broadcasts carry a file: data URI, so the filter needs this scheme to match
		// them.
		sdCardInfoFilter.addDataScheme("file");
		registerReceiver(m_sdCardInfoReceiver, sdCardInfoFilter);

		m_contentObserver = new MyObserver(new Handler());
		// The observer is registered with notifyForDescendants true, so changes notified on a
		// photo's own URI are observed too.
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, m_contentObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes both registrations made in onCreate.
		unregisterReceiver(m_sdCardInfoReceiver);

		getContentResolver().unregisterContentObserver(m_contentObserver);

		DBManager.DatabaseHelper.Close();
	}

	@Override
	public Engine onCreateEngine() {
		// The service itself is the engine's context; adding the engine here lets broadcasts reach
		// it until its onDestroy removes it.
		MyEngine engine = new MyEngine(this);
		m_engines.add(engine);
		return engine;
	}
}
