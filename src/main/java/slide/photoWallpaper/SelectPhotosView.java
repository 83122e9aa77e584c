/*
 * Draws a vertically scrolled grid of thumbnails for images in the device's external media store,
 * newest first, limited to the saved photo folders, and toggles a checked flag on tap. OnResume
 * builds the photo list, lays out one rectangle per photo and starts a CheckImagesRunnable thread.
 * About once a second, or sooner when woken, that thread loads bitmaps for thumbnails inside the
 * visible window. onDraw draws whatever is loaded and wakes the loader when any thumbnail could
 * not be drawn. The UI thread and the loader both walk m_thumbnails without a lock, and both give
 * up a pass on ConcurrentModificationException. OnPause ends the loader loop and saves the
 * thumbnail mapping.
 */
package slide.photoWallpaper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;

public class SelectPhotosView extends View
{

	/**
	 * Rebuilt by every DisplayPhotos call; SelectPhotosActivity reads it on pause to collect
	 * checked IDs.
	 */
	public ArrayList<MyThumbnail> m_thumbnails = new ArrayList<MyThumbnail>();
	public static int PhotoMargin, PreviewSize;
	/**
	 * Built once by GetBmpChecked at the PreviewSize of the first layout and reused by later
	 * layouts.
	 */
	public static Bitmap BmpChecked;

	private int m_height;

	/**
	 * Loader loop condition: set true in OnResume, false in OnPause.
	 */
	private boolean m_isVisible;
	private boolean m_missingPhotos;
	private CheckImagesRunnable m_checkImagesRunnable;
	/**
	 * Visible window in content coordinates (scroll offset added), refreshed by both onDraw and
	 * the loader.
	 */
	private RectF m_rectBounds = new RectF(0f, 0f, 100f, 100f);

	/**
	 * Compared with MyThumbnail.LoadBitmap results: LOADED_NONE means nothing new to draw, and
	 * LOADED_DISK results are counted toward the toast.
	 */
	public static int LOADED_NONE = 0;
	public static int LOADED_THUMBNAIL = 1;
	public static int LOADED_DISK = 2;

	public ArrayList<MyEventListener> EventListeners = new ArrayList<MyEventListener>();

	private ArrayList<GalleryPhoto> m_photoPaths = new ArrayList<GalleryPhoto>();

	private GestureDetector m_gestureDetector;
	View.OnTouchListener m_gestureListener = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			// Events the gesture detector does not consume still go to the scroller's
			// CheckActionUp.
			if (m_gestureDetector.onTouchEvent(event))
				return true;
			m_scroller.CheckActionUp(event);
			return false;
		}
	};

	public SelectPhotosView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		m_scroller.SetScrollY(0f);

		m_gestureDetector = new GestureDetector(new MyGestureDetector());
		this.setOnTouchListener(m_gestureListener);

		SlideUtil.EnsureDirectory(Globals.AppFolder);
		SlideUtil.EnsureDirectory(Globals.ThumbsFolder);

		MyThumbnail.LoadThumbsMapping();
	}

	/**
	 * Matching is a prefix test on the lowercased folder with its trailing slash, so a selected
	 * folder also takes in its subfolders. The break keeps a photo from being added twice when
	 * several selected folders match. Rows that throw are skipped.
	 */
	private void GetPhotoList()
	{
		ArrayList<String> selectedFolders = SlideUtil.GetPhotoFolders(getContext(), true);

		ContentResolver cr = getContext().getContentResolver();
		String columns[] =
		{ MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID };
		String orderBy = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
		Cursor pathCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
		m_photoPaths = new ArrayList<GalleryPhoto>();

		while (pathCursor != null && pathCursor.moveToNext())
		{
			try
			{
				String fullPath = pathCursor.getString(0);
				int photoID = pathCursor.getInt(1);

				if (fullPath != null)
				{
					fullPath = SlideUtil.StandardizePath(fullPath);
					String folder = fullPath.substring(0, fullPath.lastIndexOf('/') + 1).toLowerCase();

					// check if photo should be included
					for (String selectedFolder : selectedFolders)
					{
						if (folder.startsWith(selectedFolder))
						{
							m_photoPaths.add(new GalleryPhoto(fullPath, photoID));
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
			}
		}

		if (pathCursor != null)
			pathCursor.close();
	}

	private void DisplayPhotos()
	{
		m_thumbnails.clear();

		m_height = AddPhotos(m_thumbnails);
		// AddPhotos never returns less than Globals.Height, so MaxScroll is never negative.
		m_scroller.MaxScroll = m_height - Globals.Height;

		invalidate();
	}

	/**
	 * Column count comes from the short screen side in dp. For example, DimensionSmall 1440 at
	 * density 3.5 is about 411 dp, which is over 360, giving 4 columns, a margin of 8, and
	 * PreviewSize (1440 - 8*5)/4 = 350. The loop then fits as many columns as stay under the
	 * current Width, which can be more in landscape. With Width 1440, row ends 708, 1066 and 1424
	 * fit and 1782 does not, so there are 4 columns and the left margin is (1440 - 1400 - 24)/2 =
	 * 8.
	 */
	private int AddPhotos(ArrayList<MyThumbnail> thumbnails)
	{
		int columnsPerRow;
		float dpSmall = Globals.DimensionSmall / Globals.DisplayMetrics.density;
		if (dpSmall > 360)
		{
			columnsPerRow = 4;
			PhotoMargin = 8;
		}
		else
		{
			columnsPerRow = 3;
			PhotoMargin = SlideUtil.DPtoPX(5);
		}
		PreviewSize = (Globals.DimensionSmall - PhotoMargin * (columnsPerRow + 1)) / columnsPerRow;

		// make size even.  This way making the checked photo square will look good
		if (PreviewSize % 2 == 1)
			PreviewSize -= 1;

		if (BmpChecked == null)
			GetBmpChecked();

		// determine margin
		int currentColumnsPerRow = 1;
		int rowRight = PreviewSize;
		while (rowRight < Globals.Width)
		{
			rowRight += PreviewSize + PhotoMargin;
			if (rowRight < Globals.Width)
				currentColumnsPerRow += 1;
		}
		int photoLeftMargin = (Globals.Width - (PreviewSize * currentColumnsPerRow) - (PhotoMargin * (currentColumnsPerRow - 1))) / 2;

		// display
		int thumbLeft = photoLeftMargin;
		// The first row starts below the toolbar.
		int top = Globals.ToolbarTopHeight + PhotoMargin + SlideUtil.DPtoPX(4);
		int bottom;
		int column = 1;
		GalleryPhoto photo;
		MyThumbnail thumbnail;
		HashSet<Integer> selectedPhotoIDs = DBManager.GetSelectedPhotos(getContext());

		Iterator<GalleryPhoto> iterator = m_photoPaths.iterator();
		while (iterator.hasNext())
		{
			photo = iterator.next();
			bottom = top + PreviewSize;
			Rect rect = new Rect(thumbLeft, top, thumbLeft + PreviewSize, bottom);

			thumbnail = new MyThumbnail(new RectF(rect), photo);
			thumbnail.IsChecked = selectedPhotoIDs.contains(photo.PhotoID);
			thumbnails.add(thumbnail);

			// prepare for next loop
			thumbLeft = thumbLeft + PreviewSize + PhotoMargin;
			column += 1;
			if (column > currentColumnsPerRow)
			{
				top = top + PreviewSize + PhotoMargin;
				thumbLeft = photoLeftMargin;
				column = 1;
			}
		}

		// When the last row is full, top has already moved past it. Only a partly filled row adds
		// one more row height. 130 dp of space is added at the bottom.
		int height = top;
		if (column > 1)
			height += PreviewSize + PhotoMargin;
		height += SlideUtil.DPtoPX(130);
		height = Math.max(height, Globals.Height);
		return height;
	}

	/**
	 * The even-odd path is the full square plus an inner outline whose top-right corner is cut off
	 * by a diagonal. Filling it paints a frame of width iconPadding plus a triangle in that
	 * corner. It is drawn twice, with shadows on opposite sides, and a check stroke then goes
	 * inside the triangle.
	 */
	private void GetBmpChecked()
	{
		BmpChecked = Bitmap.createBitmap(PreviewSize, PreviewSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(BmpChecked);

		// sizes (in DP)
		final float iconPadding = 4f;
		final float triangleSide = 26f;
		final float borderWidth = 3f;

		// convert to PX
		final float iconPaddingPX = SlideUtil.DPtoFloat(iconPadding);
		final float triangleSidePX = SlideUtil.DPtoFloat(triangleSide);
		final float borderWidthPX = SlideUtil.DPtoFloat(borderWidth);

		// checked icon
		Path triangle;
		Paint blueFill = new Paint();
		blueFill.setColor(0xFF8AE0EA);
		blueFill.setAntiAlias(true);

		// stroke
		Paint blackOutline = new Paint();
		blackOutline.setStyle(Paint.Style.STROKE);
		blackOutline.setColor(0xA0000000);
		blackOutline.setStrokeWidth(borderWidthPX);
		blackOutline.setAntiAlias(true);

		// triangle
		triangle = new Path();
		triangle.setFillType(Path.FillType.EVEN_ODD);
		triangle.addRect(0, 0, PreviewSize, PreviewSize, Path.Direction.CW);
		triangle.moveTo(PreviewSize - iconPaddingPX, triangleSidePX + iconPaddingPX);
		triangle.lineTo(PreviewSize - iconPaddingPX, PreviewSize - iconPaddingPX);
		triangle.lineTo(iconPaddingPX, PreviewSize - iconPaddingPX);
		triangle.lineTo(iconPaddingPX, iconPaddingPX);
		triangle.lineTo(PreviewSize - iconPaddingPX - triangleSidePX, iconPaddingPX);

		// draw frame with gray shadow to the bottom right
		blueFill.setShadowLayer(1, 2, 2, Color.GRAY);
		canvas.drawPath(triangle, blueFill);

		// draw frame with gray shadow to the top left
		blueFill.setShadowLayer(1, -2, -2, Color.GRAY);
		canvas.drawPath(triangle, blueFill);

		// check mark
		final float originX = PreviewSize - SlideUtil.DPtoPX(10);
		final float originY = SlideUtil.DPtoPX(10);
		Path check = new Path();
		check.moveTo(originX + SlideUtil.DPtoPX(-6), originY);
		check.lineTo(originX + SlideUtil.DPtoPX(-2), originY + SlideUtil.DPtoPX(4));
		check.lineTo(originX + SlideUtil.DPtoPX(6), originY - SlideUtil.DPtoPX(4));

		canvas.drawPath(check, blackOutline);
	}

	/**
	 * The loader thread starts before the list is rebuilt; a pass that overlaps the rebuild ends
	 * on ConcurrentModificationException and runs again on the next wake.
	 */
	public void OnResume()
	{
		m_isVisible = true;
		m_checkImagesRunnable = new CheckImagesRunnable();
		new Thread(m_checkImagesRunnable).start();

		m_scroller.SetScrollY(0f);
		GetPhotoList();
		DisplayPhotos();
	}

	public void OnConfigurationChanged()
	{
		DisplayPhotos();
	}

	public void OnPause()
	{
		// Clearing the flag and then notifying lets a waiting loader exit now instead of after its
		// 1-second timeout.
		m_isVisible = false;
		m_checkImagesRunnable.notifierMethod();
		MyThumbnail.SaveThumbsMapping();
		MyThumbnail.ClearCache();
	}

	/**
	 * Static, so the toast appears at most once while the class stays loaded, across every
	 * instance.
	 */
	static private boolean m_shownToast;

	public class CheckImagesRunnable implements Runnable
	{
		public void run()
		{
			while (m_isVisible)
			{
				// check for scrolling
				m_rectBounds.set(0f, m_scroller.ScrollY, Globals.Width, m_scroller.ScrollY + Globals.Height);

				int numSavedToDisk = 0;

				try
				{
					// check bitmap load
					for (MyThumbnail myThumb : m_thumbnails)
					{
						try
						{
							if (m_rectBounds == null)
								continue;

							if (myThumb == null)
								continue;

							if (myThumb.Rect == null)
								continue;

							// visible?
							if (!RectF.intersects(m_rectBounds, myThumb.Rect))
								continue;

							int loadStep = myThumb.LoadBitmap();

							// count thumbnails loaded from disk
							if (loadStep == LOADED_DISK)
								numSavedToDisk += 1;

							// loaded something?
							if (loadStep != LOADED_NONE)
							{
								// Called from the worker thread, hence postInvalidate rather than
								// invalidate.
								postInvalidate();
							}
						}
						catch (Exception e)
						{
						}
					}
				}
				catch (ConcurrentModificationException e)
				{
				}

				// show toast
				if (!m_shownToast && numSavedToDisk >= 6)
				{
					m_handlerToast.sendEmptyMessage(0);
					m_shownToast = true;
				}

				waiterMethod();
			}
		}

		/**
		 * Created when OnResume builds the runnable on the UI thread, so the handler posts the
		 * toast to that thread's looper.
		 */
		private Handler m_handlerToast = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Toast.makeText(getContext(), R.string.toast_building_thumbnails, Toast.LENGTH_SHORT).show();
			}
		};

		synchronized void waiterMethod()
		{
			try
			{
				// Waits on this runnable's monitor, the same one notifierMethod locks, so a notify
				// ends the wait early.
				wait(1000); // wait until notified or 1 second, whatever comes first
			}
			catch (InterruptedException exception)
			{
			}
		}

		/**
		 * A notify sent while the loader is not waiting is lost; the loader then continues after
		 * its 1-second timeout.
		 */
		synchronized public void notifierMethod()
		{
			notify();
		}
	}

	private MyScroller m_scroller = new MyScroller(this);

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			m_scroller.OnFling(velocityY);
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			m_scroller.OnScroll(distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// find and toggle thumbnail
			for (MyThumbnail thumb : m_thumbnails)
			{
				// Tap Y is moved into content coordinates by adding ScrollY; only the first hit
				// thumbnail is toggled.
				if (thumb.Rect.contains(e.getX(), m_scroller.ScrollY + e.getY()))
				{
					thumb.IsChecked = !thumb.IsChecked;
					invalidate();
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		try
		{
			// Shifts the canvas so the content coordinates of the thumbnail rectangles map onto
			// the screen.
			canvas.translate(0, -m_scroller.ScrollY);

			m_missingPhotos = false;

			m_rectBounds.set(0f, m_scroller.ScrollY, Globals.Width, m_scroller.ScrollY + Globals.Height);
			try
			{
				// draw available bitmaps
				for (MyThumbnail thumb : m_thumbnails)
				{
					if (!RectF.intersects(m_rectBounds, thumb.Rect))
						continue;

					boolean drawSuccess = thumb.Draw(canvas);
					if (!drawSuccess)
					{
						m_missingPhotos = true;
					}

				}
			}
			catch (ConcurrentModificationException e)
			{
			}

			// not drawn? wake the loader thread
			if (m_missingPhotos)
			{
				// Wakes the loader at once instead of waiting for its 1-second timeout.
				m_checkImagesRunnable.notifierMethod();
			}
		}
		catch (Exception e)
		{

		}
	}
}
