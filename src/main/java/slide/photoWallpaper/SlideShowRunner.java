/*
 * Runs a photo slideshow wallpaper. It builds a list of image paths from the device media store,
 * filtered by folder and by selected photo ids. It composes one wide background bitmap holding a
 * first batch of photos, then animates one foreground photo at a time into place and bakes it into
 * that background when its animation ends. SetDimensions, which ends in ResetCanvas, must run
 * before drawing because it reads preferences, sizes the wide canvas and creates the background.
 * UpdatePhotos, called repeatedly, advances the animations and schedules drops. DrawPhotos copies
 * the visible slice and draws the moving photo. m_photoList is shared under a lock on itself.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import slide.fx.FilterProcessor;
import slide.fx.MyFilter;

public class SlideShowRunner
{
	private Context m_context;

	/**
	 * Both are read in GetPreferences; the code compares the slideshow type with "overlap",
	 * "single", "photo_3", "grid" and "collage", and the transition type with "drop_photos" and
	 * "fade_photos".
	 */
	private String m_transitionType, m_slideshowType;
	/**
	 * m_photoNo indexes m_photoList and wraps to 0 in IncrPhotoNo. Opacity and saturation use a
	 * scale where 10 means full: opacity 10 gives 25.5 * 10 = 255 alpha, and saturation 10 gives a
	 * saturation factor of 1.0.
	 */
	private int m_colorBackground, m_colorFrame, m_photoNo = 0, m_photoOpacity, m_photoSaturation;
	/**
	 * m_creatingBG is true while GetBmpAllPhotos composes the background, and makes StartNextPhoto
	 * return at once.
	 */
	private boolean m_isMultiScreen, m_isPortrait, m_creatingBG;
	/**
	 * m_widthTotal is the width of the virtual canvas that photos are placed on, and m_translateX
	 * is the left edge of the visible window into it, set by DrawPhotos.
	 */
	public int m_heightScreen, m_widthScreen, m_widthTotal, m_translateX;

	public ArrayList <String> m_photoList = new ArrayList <String> ();
	/**
	 * Each settled photo's photo index and footprint rect, in canvas coordinates.
	 */
	public ArrayList <PhotoPosition> m_photoPositions = new ArrayList <PhotoPosition> ();
	/**
	 * Holds the same rects as m_photoPositions for the overlap test in GetNextLanding, but
	 * ClearScreenPositions prunes this list while m_photoPositions keeps its entries.
	 */
	public ArrayList <Rect> m_checkPositions = new ArrayList <Rect> ();

	/**
	 * m_bmpAllPhotos is the wide background with every settled photo drawn in; m_bmpCurrentPhoto
	 * is the photo being animated, and is null between drops.
	 */
	private Bitmap m_bmpAllPhotos, m_bmpCurrentPhoto;
	private Paint m_paint = new Paint (), m_paintShadowInside = new Paint (), m_paintShadow = new Paint (), m_paintFrame = new Paint (), m_paintOutline = new Paint ();
	private Rect m_rectScreen, m_rectScreenOffset;
	/**
	 * Reused by DrawPhotos on every frame to carry the current photo's animated values into
	 * DrawPhoto.
	 */
	private DrwPhoto m_drawPhoto = new DrwPhoto ();
	/**
	 * m_interval is in milliseconds. m_lastDropTime marks when the last drop started, so the next
	 * drop is timed from the start of the previous one.
	 */
	private long m_interval, m_lastDropTime = System.currentTimeMillis ();
	private TextPaint m_textPaint;

	/**
	 * Slots in canvas coordinates for positioned types; m_landingOrder is a shuffled permutation
	 * of their indexes, and m_landingNo below indexes m_landingOrder, not the slot list.
	 */
	private ArrayList <Rect> m_landingPositions;
	private int[] m_landingOrder;
	/**
	 * A tap point in canvas coordinates, set by DropNextPhoto and cleared by whichever of
	 * GetNextLanding or GetEndPosition uses it first.
	 */
	private Point m_nextPoint;
	private ArrayList <String> m_fxColors = new ArrayList <String> (), m_fxEffects = new ArrayList <String> (), m_fxVignettes = new ArrayList <String> (), m_fxFrames = new ArrayList <String> ();

	/**
	 * Tags passed as the first argument when each EaseOutQuad animation is created.
	 */
	public static final int ROTATE = 1, SCALE = 0, RECT_X = 2, RECT_Y = 3, ALPHA = 4;
	private MyAnimation m_animX, m_animY, m_animRotate, m_animScale, m_animAlpha;
	private int m_landingNo = 0;
	public long m_nextAnimationTime;
	/**
	 * Offsets are relative to the centre of the wide canvas; rotate is in degrees, and alpha runs
	 * from 0 to 255.
	 */
	private float m_offsetX, m_offsetY, m_rotate, m_scale, m_alpha;
	/**
	 * Counts every media-store row before filtering. While it is 0, DrawPhotos shows the
	 * initializing message instead of photos.
	 */
	private int m_photoCountRaw;
	public boolean IsMounted = true, HasStoragePermission = false;

	public SlideShowRunner (Context context)
	{
		this.m_context = context;

		this.m_paintShadowInside.setShadowLayer (SlideUtil.StdPXtoPX (16), 0, 0, 0x60000000);

		this.m_paintOutline.setColor (Color.GRAY);
		this.m_paintOutline.setStyle (Paint.Style.STROKE);
		this.m_paintOutline.setStrokeWidth (SlideUtil.StdPXtoPX (3));

		Paint paintText = new Paint ();
		paintText.setColor (Color.WHITE);
		paintText.setTextSize (SlideUtil.StdPXtoPX (34));
		paintText.setAntiAlias (true);
		paintText.setShadowLayer (SlideUtil.StdPXtoPX (2), SlideUtil.StdPXtoPX (1), SlideUtil.StdPXtoPX (1), Color.BLACK);
		this.m_textPaint = new TextPaint (paintText);

		// Storage state and permission are read once here; GetPhotoList and DrawPhotos rely on
		// these cached values afterwards.
		this.IsMounted = Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED);
		this.HasStoragePermission = SlideUtil.CheckStoragePermission (m_context, false);
	}

	/**
	 * For these types GetBmpPhoto skips frame effects.
	 */
	public boolean HideFrame ()
	{
		return (this.m_slideshowType.equals ("single") || this.m_slideshowType.equals ("photo_3"));
	}

	/**
	 * These types get a widened canvas in ResetCanvas.
	 */
	public boolean NeedsWideDisplay ()
	{
		return (this.m_slideshowType.equals ("grid") || this.m_slideshowType.equals ("collage") || this.m_slideshowType.equals ("photo_3"));
	}

	/**
	 * These types place photos into fixed slots from GetLandingPositions instead of at random
	 * offsets around the centre.
	 */
	public boolean NeedsPositions ()
	{
		return (this.m_slideshowType.equals ("grid") || this.m_slideshowType.equals ("collage") || this.m_slideshowType.equals ("single") || this.m_slideshowType.equals ("photo_3"));
	}

	/**
	 * Entry point for a new surface size. Portrait is decided here by width being less than
	 * height, and ResetCanvas uses it to choose the canvas width.
	 */
	public void SetDimensions (int width, int height, boolean isMultiScreen)
	{
		this.m_widthScreen = width;
		this.m_heightScreen = height;
		this.m_isMultiScreen = isMultiScreen;
		this.m_isPortrait = (m_widthScreen < m_heightScreen);

		this.m_rectScreen = new Rect (0, 0, this.m_widthScreen, this.m_heightScreen);
		this.m_rectScreenOffset = new Rect (0, 0, this.m_widthScreen, this.m_heightScreen);

		// The list is loaded before ResetCanvas because GetBmpAllPhotos draws its initial photos
		// from it.
		GetPhotoListIfNeeded ();

		ResetCanvas ();
	}

	public void ResetCanvas ()
	{
		GetPreferences ();

		// For example, portrait 1080 wide gives 3240, and landscape 1920 wide gives 2880. Other
		// types on a 1080x1920 multi-screen surface get 1080 + 540 = 1620, or just 1080 on a
		// single screen.
		if (NeedsWideDisplay ())
		{
			if (m_isPortrait) // triple-wide
				m_widthTotal = m_widthScreen * 3;
			else // one and a half wide
				m_widthTotal = (int)(m_widthScreen * 1.5f);
		}
		else
		{
			m_widthTotal = m_widthScreen + (m_isMultiScreen ? Math.min (m_widthScreen, m_heightScreen) / 2 : 0);
		}

		m_photoNo = 0;
		// Both clears must come before GetBmpAllPhotos, which only builds the background when
		// m_bmpAllPhotos is null.
		ClearBmpAllPhotos (); // necessary so GetBmpAllPhotos will recreate BG image
		ClearCurrentPhoto (); // so new animations get started
		this.m_photoPositions.clear ();
		this.m_checkPositions.clear ();
		GetBmpAllPhotos ();

		// Setting this to now lets the first UpdatePhotos that sees a photo list start a drop
		// right away.
		this.m_nextAnimationTime = System.currentTimeMillis ();
		SlideUtil.ResetRandomCollections ();
		m_nextPoint = null;
	}

	public void DropNextPhoto (int x, int y)
	{
		// Tap coordinates are screen-relative; adding m_translateX maps them into canvas
		// coordinates for GetNextLanding or GetEndPosition.
		m_nextPoint = new Point (x + m_translateX, y); // add in horizontal offset
		// While StartNextPhoto runs, the time is pushed 20 s ahead so the time check in
		// UpdatePhotos fails. Afterwards it is set just into the past so the next UpdatePhotos
		// passes the check and advances the new animations.
		m_nextAnimationTime = System.currentTimeMillis () + 20 * 1000;
		StartNextPhoto ();
		m_nextAnimationTime = System.currentTimeMillis () - 1;
	}

	/**
	 * Renders the view at the given offset without the status text, with bitmap filtering turned
	 * on.
	 */
	public Bitmap GetScreenshot (float offsetFraction)
	{
		Bitmap bitmap = Bitmap.createBitmap (m_widthScreen, m_heightScreen, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas (bitmap);
		DrawPhotos (canvas, offsetFraction, false, true);
		return bitmap;
	}

	/**
	 * Builds the background only when it is null. Every call then draws the current photo into it
	 * through DrawPhotos at offset 0, which also sets m_translateX to 0. UpdatePhotos relies on
	 * this to bake a finished photo before clearing it.
	 */
	public void GetBmpAllPhotos ()
	{
		// Nothing can be built until SetDimensions has supplied a size.
		if (m_widthTotal == 0 || m_heightScreen == 0)
			return;

		if (m_bmpAllPhotos == null)
		{
			m_creatingBG = true;
			try
			{
				m_bmpAllPhotos = Bitmap.createBitmap (m_widthTotal, m_heightScreen, Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError e)
			{
				// The fallback format uses 2 bytes per pixel instead of 4, halving the memory the
				// wide bitmap needs.
				m_bmpAllPhotos = Bitmap.createBitmap (m_widthTotal, m_heightScreen, Bitmap.Config.RGB_565);
			}
			Canvas canvas = new Canvas (m_bmpAllPhotos);

			canvas.drawColor (this.m_colorBackground);

			// draw background
			try
			{
				// Any failure while loading or drawing the background picture is swallowed, which
				// leaves the plain background colour.
				Bitmap bmp = SlideUtil.GetBackgroundPicture (m_context, 1280);
				if (bmp != null)
				{
					Rect rectBg = new Rect (0, 0, bmp.getWidth (), bmp.getHeight ());
					canvas.drawBitmap (bmp, SlideUtil.CenterRect (new Size (m_widthTotal, m_heightScreen), rectBg), new Rect (0, 0, m_widthTotal, m_heightScreen), SlideUtil.GetBackgroundBlur (m_context));
					bmp.recycle ();
				}
			}
			catch (Exception e)
			{
			}

			// draw initial photos
			GetLandingPositions ();
			// For example, 28 grid slots ask Clamp for 14 between 4 and 26. Overlap starts with 2
			// photos, single with 1, photo_3 with 3, and any other type with none.
			int numPhotos = (m_slideshowType.equals ("overlap")) ? 2 : (m_slideshowType.equals ("single")) ? 1 : (m_slideshowType.equals ("photo_3")) ? 3 : (m_slideshowType.equals ("grid") || m_slideshowType.equals ("collage")) ? SlideUtil.Clamp (m_landingPositions.size () / 2, 4, m_landingPositions.size () - 2) : 0;
			for (int i = 1; i <= numPhotos; i++)
			{
				DrwPhoto d = GetNextPhoto (false);
				// A null bitmap means the photo index was out of range; that iteration draws
				// nothing and leaves m_photoNo as it is.
				if (d.BmpPhoto != null)
				{
					DrawPhoto (canvas, d);

					// The position is recorded before IncrPhotoNo so that it carries this photo's
					// index. The bitmap is then recycled because its pixels now live in the
					// background.
					AddPhotoPosition (d);
					d.BmpPhoto.recycle ();
					d.BmpPhoto = null;

					IncrPhotoNo ();
				}
			}

			m_creatingBG = false;
		}

		Canvas canvas = new Canvas (m_bmpAllPhotos);
		DrawPhotos (canvas, 0, false, true); // draw foreground
	}

	public void ClearBmpAllPhotos ()
	{
		if (this.m_bmpAllPhotos != null)
		{
			this.m_bmpAllPhotos.recycle ();
			this.m_bmpAllPhotos = null;
		}
	}

	/**
	 * Nulling the animations makes AnimsUpdate report nothing running. With the bitmap null too,
	 * the next due UpdatePhotos starts a new photo.
	 */
	private void ClearCurrentPhoto ()
	{
		if (this.m_bmpCurrentPhoto != null)
		{
			this.m_bmpCurrentPhoto.recycle ();
			this.m_bmpCurrentPhoto = null;
		}

		this.m_animX = null;
		this.m_animY = null;
		this.m_animRotate = null;
		this.m_animScale = null;
		this.m_animAlpha = null;
	}

	/**
	 * The order matters: GetNextLanding sets m_landingNo, which GetBmpPhoto and GetEndPosition
	 * both read. For positioned types it also consumes m_nextPoint, so GetEndPosition uses a tap
	 * only for the other types.
	 */
	public DrwPhoto GetNextPhoto (boolean forForeground)
	{
		DrwPhoto d = new DrwPhoto ();

		GetNextLanding (forForeground);
		GetBmpPhoto (d);
		GetEndPosition (d);

		return d;
	}

	public void StartNextPhoto ()
	{
		if (m_creatingBG)
			return;

		this.m_lastDropTime = System.currentTimeMillis ();

		DrwPhoto dp = GetNextPhoto (true);
		this.m_bmpCurrentPhoto = dp.BmpPhoto;
		// BmpPhoto stays null only when GetBmpPhoto returned early on an out-of-range index, since
		// load failures fall back to the placeholder. One retry only, with the next index, which
		// wraps to 0 past the end of a list that has shrunk.
		if (this.m_bmpCurrentPhoto == null) // if couldn't get this photo, try next one
		{
			IncrPhotoNo ();
			dp = GetNextPhoto (true);
			this.m_bmpCurrentPhoto = dp.BmpPhoto;
		}
		if (this.m_bmpCurrentPhoto == null) // no photos at all
			return;

		// A drop starts oversized at scale 2.2, with a random tilt from GetRandomFloat(60) - 30,
		// and eases its position, rotation and scale toward the end values in dp, keeping full
		// alpha.
		if (this.m_transitionType.equals ("drop_photos"))
		{
			if (this.m_slideshowType.equals ("overlap"))
			{
				this.m_offsetX = SlideUtil.GetRandomFloat (dp.X);
				this.m_offsetY = SlideUtil.GetRandomFloat (dp.Y);
			}
			else if (NeedsPositions ())
			{
				// For a 480x480 slot the jitter span is min(sqrt(230400) * 0.8, 400) = 384.
				// Subtracting half of it centres the start on the target when GetRandomFloat
				// ranges from 0 to its argument.
				float increase = Math.min ((float)Math.sqrt (m_bmpCurrentPhoto.getWidth () * m_bmpCurrentPhoto.getHeight ()) * 0.8f, 400);
				this.m_offsetX = dp.X + SlideUtil.GetRandomFloat (increase) - increase / 2;
				this.m_offsetY = dp.Y + SlideUtil.GetRandomFloat (increase) - increase / 2;
			}
			else
			{
				this.m_offsetX = 0;
				this.m_offsetY = 0;
			}

			this.m_rotate = SlideUtil.GetRandomFloat (60) - 30;
			this.m_scale = 2.2f;

			this.m_animX = new EaseOutQuad (RECT_X, m_offsetX, dp.X, 20, 0);
			this.m_animY = new EaseOutQuad (RECT_Y, m_offsetY, dp.Y, 20, 0);
			this.m_animRotate = new EaseOutQuad (ROTATE, m_rotate, dp.Rotate, 20, 0);
			this.m_animScale = new EaseOutQuad (SCALE, m_scale, dp.Scale, 20, 0);

			this.m_alpha = 255;
		}
		else // fade transitions
		{
			// A fade puts the photo straight at its end position, and only alpha animates from 0
			// to 255.
			this.m_offsetX = dp.X;
			this.m_offsetY = dp.Y;
			this.m_rotate = dp.Rotate;
			this.m_scale = dp.Scale;

			this.m_alpha = 0;
			this.m_animAlpha = new EaseOutQuad (ALPHA, m_alpha, 255, 30, 0);
		}
	}

	/**
	 * Composes the photo bitmap for dp: it loads and rotates the picture, applies random selected
	 * effects, then adds padding, shadow, frame, saturation and an opacity overlay. The lock is
	 * held throughout so GetPhotoList cannot replace the list mid-load.
	 */
	private void GetBmpPhoto (DrwPhoto dp)
	{
		synchronized (this.m_photoList) // lock so m_photoList won't change during getting photo
		{
			String photoPath;
			try
			{
				photoPath = m_photoList.get (m_photoNo);
			}
			catch (IndexOutOfBoundsException e)
			{
				return; // happens if photoList gets cleared by GetPhotoList while this task is started
			}

			Bitmap bmp;
			if (NeedsPositions ())
			{
				Rect r = m_landingPositions.get (m_landingOrder[m_landingNo]);
				bmp = SlideUtil.LoadPictureMinSize (photoPath, r.width (), r.height ());
			}
			else // overlap, etc.
			{
				// Sizes the load from the photo preference. With preference 5 the factor is 0.2 +
				// 0.4 = 0.6; on a 1620x1920 canvas (geometric size ≈1763.6) the target is ≈1058.
				// For a 4000x3000 photo (≈3464.1) the ratio is ≈0.305, asking for about 1222x916.
				Size sz = SlideUtil.GetPictureSize (photoPath);
				float pixelsPhoto = (float)Math.sqrt (sz.Width * sz.Height);
				float pixelsScreen = (float)Math.sqrt (m_widthTotal * m_heightScreen);
				int prefSize = SlideUtil.GetPreferencePhotoSize (m_context);
				float desiredSize = (0.2f + prefSize * 0.08f) * pixelsScreen;
				float shrinkRatio = desiredSize / pixelsPhoto;
				bmp = SlideUtil.LoadPicture (photoPath, sz.Width * shrinkRatio, sz.Height * shrinkRatio, true, true);
			}

			// Positioned types retry the slot-sized load once if the first attempt returned null.
			if (bmp == null && NeedsPositions ())
			{
				Rect r = m_landingPositions.get (m_landingOrder[m_landingNo]);
				bmp = SlideUtil.LoadPictureMinSize (photoPath, r.width (), r.height ());
			}

			if (SlideUtil.ExifNeedsRotate (photoPath))
			{
				Matrix m = new Matrix ();
				m.postRotate (90);
				Bitmap rotated = Bitmap.createBitmap (bmp, 0, 0, bmp.getWidth (), bmp.getHeight (), m, true);
				bmp.recycle ();
				bmp = rotated;
			}

			// effects (color, effect, vignette, frame)
			MyFilter f = new MyFilter ("", "");
			// The string of an empty filter is kept so the later comparisons can tell whether any
			// effect was chosen, and skip FilterProcessor when none was.
			String oldFx = f.toString ();

			// Each category picks one random entry from its selected list and copies just that
			// category's setting from MyFilter.Filters; an empty list leaves the default.
			if (this.m_fxColors.size () >= 1)
			{
				int num = SlideUtil.GetRandomInt (this.m_fxColors.size ());
				f.P_Color = MyFilter.Filters.get (this.m_fxColors.get (num)).P_Color;
			}

			if (this.m_fxEffects.size () >= 1)
			{
				int num = SlideUtil.GetRandomInt (this.m_fxEffects.size ());
				f.P_Effect = MyFilter.Filters.get (this.m_fxEffects.get (num)).P_Effect;
			}

			if (this.m_fxVignettes.size () >= 1)
			{
				int num = SlideUtil.GetRandomInt (this.m_fxVignettes.size ());
				f.P_Vignette = MyFilter.Filters.get (this.m_fxVignettes.get (num)).P_Vignette;
			}

			int frameW = 0;
			if (this.m_fxFrames.size () >= 1 && HideFrame () == false)
			{
				int num = SlideUtil.GetRandomInt (this.m_fxFrames.size ());
				String fxFrame = MyFilter.Filters.get (this.m_fxFrames.get (num)).P_Frame;

				// For overlap, the "thin white" and "thick white" frames become a border of 4 or 9
				// standard pixels drawn here, instead of a filter frame; every other frame name
				// goes to the filter.
				if (this.m_slideshowType.equals ("overlap") && fxFrame.equalsIgnoreCase ("thin white"))
					frameW = (int)SlideUtil.StdPXtoPX (4);
				else if (this.m_slideshowType.equals ("overlap") && fxFrame.equalsIgnoreCase ("thick white"))
					frameW = (int)SlideUtil.StdPXtoPX (9);
				else
					f.P_Frame = fxFrame;
			}

			// for overlap type, apply frame, color, effect
			if (this.m_slideshowType.equals ("overlap") && f.toString ().equals (oldFx) == false && bmp != null)
			{
				// Overlap filters the raw photo before padding; other types filter the whole slot
				// bitmap after it has been drawn.
				bmp = FilterProcessor.ProcessPhoto (m_context, bmp, f, false, true);
			}

			if (bmp == null)
				bmp = BitmapFactory.decodeResource (m_context.getResources (), R.drawable.photo_placeholder); // if error, use placeholder pic

			int wP = bmp.getWidth ();
			int hP = bmp.getHeight ();

			int gap = (int)SlideUtil.StdPXtoPX (12);
			int gapRight = (int)SlideUtil.StdPXtoPX (20);
			int gapBottom = (int)SlideUtil.StdPXtoPX (20);
			int w = -1, h = -1, x = gap, y = gap;

			// The left and top gap is 12 and the right and bottom gap is 20, leaving room for the
			// offset shadow. With StdPXtoPX returning its argument, an 800x600 photo with a thin
			// frame gives 12 + 8 + 800 + 20 = 840 by 640.
			if (this.m_slideshowType.equals ("overlap"))
			{
				w = gap + frameW * 2 + wP + gapRight;
				h = gap + frameW * 2 + hP + gapBottom;
			}
			else if (NeedsPositions ()) // grid/collage
			{
				Rect r = m_landingPositions.get (m_landingOrder[m_landingNo]);
				w = r.width ();
				h = r.height ();
			}

			// use canvas to place photo into rectangle
			dp.BmpPhoto = Bitmap.createBitmap (w, h, Bitmap.Config.ARGB_8888);

			// Covers the photo plus its frame at the gap offset; the shadow, the frame band and
			// the opacity overlay are all drawn within it.
			Rect rect = new Rect (x, y, x + wP + frameW * 2, y + hP + frameW * 2);
			Canvas canvas = new Canvas (dp.BmpPhoto);

			// Opacity 10 gives 255 and 6 gives 153; 0 is treated as 1, giving int 25.5 = 25. The
			// value sets both the shadow's alpha and the strength of the fade below.
			int opacityShadow = (int)(25.5f * Math.max (m_photoOpacity, 1));
			if (this.m_slideshowType.equals ("overlap"))
			{
				this.m_paintShadow.setShadowLayer (SlideUtil.StdPXtoPX (10), (int)SlideUtil.StdPXtoPX (4), (int)SlideUtil.StdPXtoPX (6), Color.argb (opacityShadow, 50, 50, 50));
				canvas.drawRect (rect, this.m_paintShadow);
			}

			// draw photo over rectangle
			ColorMatrix cm = new ColorMatrix ();
			// Saturation 5 gives a factor of 0.5. The filter is only applied below 10, since 10
			// would give 1.0, the unchanged image.
			cm.setSaturation (m_photoSaturation / 10f);
			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter (cm);
			Paint paint = new Paint ();
			if (m_photoSaturation < 10)
				paint.setColorFilter (cmcf);

			if (this.m_slideshowType.equals ("overlap"))
			{
				canvas.drawBitmap (bmp, x + frameW, y + frameW, paint);
			}
			else if (NeedsPositions ())
			{
				// The source rect comes from SlideUtil.CenterRect for the slot size and is
				// stretched over the whole slot bitmap.
				canvas.drawBitmap (bmp, SlideUtil.CenterRect (new Size (w, h), new Rect (0, 0, wP, hP)), new Rect (0, 0, w, h), paint);
			}
			// From here on only dp.BmpPhoto holds pixels.
			bmp.recycle ();

			// for non-overlap types, apply all filter fx
			if (this.m_slideshowType.equals ("overlap") == false && f.toString ().equals (oldFx) == false)
				dp.BmpPhoto = FilterProcessor.ProcessPhoto (m_context, dp.BmpPhoto, f, false, true);

			// draw frame
			if (frameW > 0 && this.m_slideshowType.equals ("overlap"))
			{
				Path path = new Path ();
				Rect rFrame = new Rect (rect.left + frameW, rect.top + frameW, rect.right - frameW, rect.bottom - frameW);
				path.addRoundRect (new RectF (rFrame.left, rFrame.top, rFrame.right, rFrame.bottom), 0, 0, Path.Direction.CW);
				// Inverse winding paints everything outside the inner rectangle; clipping to rect
				// then leaves only the frameW-wide band around the photo.
				path.setFillType (Path.FillType.INVERSE_WINDING);

				canvas.save ();
				canvas.clipRect (rect);
				this.m_paintFrame.setColor (this.m_colorFrame);
				canvas.drawPath (path, this.m_paintFrame);

				// White frames get the gray outline so their edge stays visible.
				if (this.m_colorFrame == Color.WHITE)
					canvas.drawRect (rect, this.m_paintOutline);

				canvas.restore ();
			}

			// apply opacity to photo
			if (opacityShadow < 255)
			{
				// Opacity is imitated by painting the background colour over the photo. Opacity 6
				// gives an overlay alpha of 255 - 153 = 102, which blends toward that colour, not
				// toward transparency.
				Paint p = new Paint ();
				p.setColor (this.m_colorBackground);
				p.setAlpha (255 - opacityShadow);
				canvas.drawRect (rect, p);
			}
		}
	}

	/**
	 * Writes the end offset from the canvas centre, the rotation and the scale into dp. Types that
	 * are neither overlap nor positioned keep 0 for all four unless a tap set the offset.
	 */
	private void GetEndPosition (DrwPhoto dp)
	{
		boolean isOverlap = this.m_slideshowType.equals ("overlap");
		// For overlap the rotation is GetRandomFloat(40) - 20 and the scale is 0.9 plus
		// GetRandomFloat(0.2).
		float rotate = isOverlap ? SlideUtil.GetRandomFloat (40) - 20f : 0;
		float scale = isOverlap ? SlideUtil.GetRandomFloat (0.2f) + 0.9f : 0;
		float x = 0, y = 0;

		if (m_nextPoint != null) // from screen tap
		{
			x = m_nextPoint.x - m_widthTotal / 2;
			y = m_nextPoint.y - m_heightScreen / 2;
			m_nextPoint = null;
		}
		else if (this.m_slideshowType.equals ("overlap"))
		{
			float xd = 0f, yd = 0f;

			if (m_isPortrait)
			{
				// Cells are numbered row by row in a 3x3 layout. For example, 5 gives xd 0, yd 0,
				// the centre; 7 gives xd -1, yd 1, bottom left.
				int num = SlideUtil.GetRandomInt ("portrait", 9, 4) + 1; // random number 1-9 (except four previous numbers)

				// xd values
				if ((num - 1) % 3 == 0)
					xd = -1f;
				else if ((num - 2) % 3 == 0)
					xd = 0f;
				else if ((num - 3) % 3 == 0)
					xd = 1f;

				// yd values
				if (num <= 3)
					yd = -1f; // top three numbers
				else if (num <= 6)
					yd = 0f;
				else if (num <= 9)
					yd = 1f; // bottom three numbers
			}
			else
			{
				// Uses a 5-column, 3-row layout. For example, 9 fails the first three tests, since
				// (9-4) % 5 == 0, giving xd 0.5; 9 is between 6 and 10, so yd is 0.
				int num = SlideUtil.GetRandomInt ("landscape", 15, 7) + 1; // random number 1-15 (except seven previous numbers)

				// xd values
				if ((num - 1) % 5 == 0)
					xd = -1f;
				else if ((num - 2) % 5 == 0)
					xd = -0.5f;
				else if ((num - 3) % 5 == 0)
					xd = 0f;
				else if ((num - 4) % 5 == 0)
					xd = 0.5f;
				else if ((num - 5) % 5 == 0)
					xd = 1f;

				// yd values
				if (num <= 5)
					yd = -1f; // top five numbers
				else if (num <= 10)
					yd = 0f;
				else if (num <= 15)
					yd = 1f; // bottom five numbers
			}

			// Both use integer division before the float conversion: 1080 / 6 = 180 and 1920 / 8 =
			// 240.
			float xGrid = m_widthScreen / 6; // 6 columns
			float yGrid = m_heightScreen / 8; // 8 rows

			// On a 1620-wide canvas with xd 1, x is 567 plus the jitter term GetRandomFloat(360) -
			// 180.
			x = (float)(xd * ((m_widthTotal * 0.35) + (SlideUtil.GetRandomFloat (xGrid * 2) - xGrid)));
			y = (float)(yd * ((m_heightScreen * 0.30) + (SlideUtil.GetRandomFloat (yGrid * 2) - yGrid)));
		}
		else if (NeedsPositions ()) // grid, collage
		{
			Rect r = m_landingPositions.get (m_landingOrder[m_landingNo]);
			// For slot (480,0,960,480) on a 3240x1920 canvas this gives 720 - 1620 = -900 and 240
			// - 960 = -720.
			x = r.exactCenterX () - m_widthTotal / 2;
			y = r.exactCenterY () - m_heightScreen / 2;
			rotate = 0;
			scale = 1;
		}

		dp.X = x;
		dp.Y = y;
		dp.Rotate = rotate;
		dp.Scale = scale;
	}

	/**
	 * Returns true while a photo is animating, or on the call that starts one, and false when idle
	 * or just finished. It also reloads the photo list when flagged.
	 */
	public boolean UpdatePhotos ()
	{
		GetPhotoListIfNeeded ();

		if (m_photoList.size () > 0 && m_nextAnimationTime > 0 && System.currentTimeMillis () > m_nextAnimationTime)
		{
			if (m_bmpCurrentPhoto == null)
			{
				StartNextPhoto ();
			}
			else // check if any current animations are in use
			{
				boolean animating = AnimsUpdate (); // animations update next offset, rotation, scale, alpha, depending on how far it's moved so far

				if (animating == false && m_bmpCurrentPhoto != null)
				{
					// draw current photo into big bitmap background so we don't lose the cost of having created the photo
					GetBmpAllPhotos ();

					// GetBmpAllPhotos above has already drawn the finished photo into the
					// background while m_bmpCurrentPhoto was still set. Its settled values are
					// recorded here before the photo is cleared.
					DrwPhoto d = new DrwPhoto ();
					d.BmpPhoto = m_bmpCurrentPhoto;
					d.X = m_offsetX;
					d.Y = m_offsetY;
					d.Scale = m_scale;
					d.Rotate = m_rotate;

					AddPhotoPosition (d);

					ClearCurrentPhoto ();

					// Because this counts from the start of the last drop, a long animation does
					// not stretch the interval; if the time has already passed, the next call
					// starts a photo.
					m_nextAnimationTime = m_lastDropTime + m_interval;

					IncrPhotoNo ();
				}

				return animating; // return true if more animating is needed (false when done)
			}

			return true;
		}
		else
		{
			if (m_photoList.size () == 0)
				m_nextAnimationTime = System.currentTimeMillis () + 1000;
			return false;
		}
	}

	/**
	 * Records a footprint shrunk to 80% of the scaled bitmap; rotation is ignored. For an 840x640
	 * photo at scale 1 and offset 0 on a 1620x1920 canvas, the rect is (474,704,1146,1216).
	 */
	private void AddPhotoPosition (DrwPhoto d)
	{
		float xCenter = d.X + m_widthTotal / 2;
		float yCenter = d.Y + m_heightScreen / 2;
		float wEffective = d.BmpPhoto.getWidth () * d.Scale * 0.8f; // 0.8 to allow some overlap
		float hEffective = d.BmpPhoto.getHeight () * d.Scale * 0.8f; // 0.8 to allow some overlap
		Rect r = new Rect ((int)(xCenter - wEffective / 2), (int)(yCenter - hEffective / 2), (int)(xCenter + wEffective / 2), (int)(yCenter + hEffective / 2));
		this.m_photoPositions.add (new PhotoPosition (m_photoNo, r));
		this.m_checkPositions.add (r);
	}

	/**
	 * An empty list leaves m_photoNo at 0.
	 */
	private void IncrPhotoNo ()
	{
		m_photoNo++;
		if (m_photoNo >= m_photoList.size ())
			m_photoNo = 0;
	}

	/**
	 * Each live animation steps once and its value is copied even on its last step, so the final
	 * value lands before the animation is dropped. The result is true if any of them is still
	 * running.
	 */
	private boolean AnimsUpdate ()
	{
		boolean running = false;

		if (m_animX != null)
		{
			boolean animRunning = m_animX.Update ();
			m_offsetX = m_animX.calc ();
			if (animRunning)
				running = true;
			else
				m_animX = null;
		}

		if (m_animY != null)
		{
			boolean animRunning = m_animY.Update ();
			m_offsetY = m_animY.calc ();
			if (animRunning)
				running = true;
			else
				m_animY = null;
		}

		if (m_animRotate != null)
		{
			boolean animRunning = m_animRotate.Update ();
			m_rotate = m_animRotate.calc ();
			if (animRunning)
				running = true;
			else
				m_animRotate = null;
		}

		if (m_animScale != null)
		{
			boolean animRunning = m_animScale.Update ();
			m_scale = m_animScale.calc ();
			if (animRunning)
				running = true;
			else
				m_animScale = null;
		}

		if (m_animAlpha != null)
		{
			boolean animRunning = m_animAlpha.Update ();
			m_alpha = m_animAlpha.calc ();
			if (animRunning)
				running = true;
			else
				m_animAlpha = null;
		}

		return running;
	}

	/**
	 * Either draws a centred status message when permission, storage or photos are missing, or
	 * draws the visible slice of the background plus the animating photo.
	 */
	public void DrawPhotos (Canvas canvas, float offsetFraction, boolean showScreenshotText, boolean hasTranslucentBackPage)
	{
		if (hasTranslucentBackPage || this.m_transitionType.equals ("fade_photos"))
			canvas.setDrawFilter (new PaintFlagsDrawFilter (0, Paint.FILTER_BITMAP_FLAG)); // turn on bitmap filtering

		// Messages are checked in this order: no permission, unmounted storage, no rows scanned
		// yet, then no photo in the chosen folders.
		if (showScreenshotText && (this.HasStoragePermission == false || IsMounted == false || m_photoCountRaw == 0 || m_photoList.size () == 0)) // text to display
		{
			try
			{
				canvas.drawColor (this.m_colorBackground);
				float border = SlideUtil.StdPXtoPX (50);
				String text = "";
				if (this.HasStoragePermission == false)
				{
					text = SlideUtil.GetString (m_context, R.string.sdcard_no_storage_permission);
				}
				else if (IsMounted == false)
				{
					text = SlideUtil.GetString (m_context, R.string.sdcard_unmounted);
				}
				else if (m_photoCountRaw == 0)
				{
					text = SlideUtil.GetString (m_context, R.string.initializing);
				}
				else if (m_photoList.size () == 0)
				{
					String photoFolders = SlideUtil.GetPreference (m_context, "photo_folders", Globals.DefaultFolders);
					text = SlideUtil.GetString (m_context, R.string.no_photos) + photoFolders.replace ("|", "\n");
				}

				StaticLayout s = new StaticLayout (text, m_textPaint, m_widthScreen - (int)(border * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
				// Shifts by the border and by half the leftover height, so the text block is
				// centred vertically.
				canvas.translate (border, (m_heightScreen - s.getHeight ()) / 2f);
				s.draw (canvas);
			}
			catch (Exception e)
			{
			}
		}
		else // photo(s) to display
		{
			// For example, 0.5 on a 3240 canvas with a 1080 screen gives 0.5 * 2160 = 1080.
			m_translateX = (int)(offsetFraction * (m_widthTotal - m_widthScreen)); // offset 0-1 -> 0 to (m_widthTotal - m_widthScreen)

			// draw background first
			if (m_bmpAllPhotos == null || m_bmpAllPhotos.isRecycled ())
			{
				canvas.drawColor (m_colorBackground);
			}
			else
			{
				try // m_bmpAllPhotos may be recycled from another thread
				{
					m_rectScreenOffset.set (m_translateX, 0, m_translateX + m_widthScreen, m_heightScreen);
					canvas.drawBitmap (m_bmpAllPhotos, m_rectScreenOffset, m_rectScreen, null); // background photos are static
				}
				catch (Exception e)
				{
					canvas.drawColor (m_colorBackground);
				}
			}

			// draw current photo, with offset (if not null, for example recycled while getting next photo)
			canvas.save ();
			// The current photo's offsets are in canvas coordinates, so shifting left by
			// m_translateX places it within the visible slice.
			canvas.translate (-m_translateX, 0); // offset where absolute position is draw

			m_drawPhoto.BmpPhoto = m_bmpCurrentPhoto;
			m_drawPhoto.X = m_offsetX;
			m_drawPhoto.Y = m_offsetY;
			m_drawPhoto.Scale = m_scale;
			m_drawPhoto.Rotate = m_rotate;
			m_drawPhoto.Alpha = m_alpha;
			DrawPhoto (canvas, m_drawPhoto);
			canvas.restore ();
		}
	}

	/**
	 * The translation centres the scaled bitmap on the canvas centre plus its offset. An 840x640
	 * photo at scale 1, offset 0, on 1620x1920 lands at (390, 640). Rotation is about the bitmap
	 * centre in unscaled units, and any exception skips the photo.
	 */
	private void DrawPhoto (Canvas canvas, DrwPhoto dp)
	{
		try
		{
			if (dp.BmpPhoto != null && dp.BmpPhoto.isRecycled () == false) // sometimes can be recycled between condition check and DrawBitmap
			{
				canvas.save ();
				canvas.translate (dp.X + (m_widthTotal - dp.BmpPhoto.getWidth () * dp.Scale) / 2, dp.Y + (m_heightScreen - dp.BmpPhoto.getHeight () * dp.Scale) / 2);
				if (dp.Scale != 1)
					canvas.scale (dp.Scale, dp.Scale);
				if (dp.Rotate != 0)
					canvas.rotate (dp.Rotate, dp.BmpPhoto.getWidth () / 2, dp.BmpPhoto.getHeight () / 2);
				this.m_paint.setAlpha ((int)dp.Alpha);
				canvas.drawBitmap (dp.BmpPhoto, 0, 0, m_paint);
				canvas.restore ();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void GetPreferences ()
	{
		this.m_colorBackground = SlideUtil.GetPreferenceColorBackground (m_context);
		this.m_colorFrame = SlideUtil.GetPreferenceColorFrame (m_context);
		// The preference is in seconds, so "10" becomes 10000 ms; a non-numeric string makes
		// parseLong throw out of this method.
		this.m_interval = Long.parseLong (SlideUtil.GetPreferenceSlideshowInterval (m_context)) * 1000;
		this.m_photoOpacity = SlideUtil.GetPreferencePhotoOpacity (m_context);
		this.m_photoSaturation = SlideUtil.GetPreferencePhotoSaturation (m_context);

		this.m_slideshowType = SlideUtil.GetPreferenceSlideshowType (m_context);
		this.m_transitionType = SlideUtil.GetPreferenceTransitionType (m_context);

		// Categories are joined with backquotes. Each resulting list feeds one random pick in
		// GetBmpPhoto, and an empty list turns that category off.
		this.m_fxColors = DBManager.GetSelectedFX (m_context, "Vintage`Lomo`Cinematic`Funky");
		this.m_fxEffects = DBManager.GetSelectedFX (m_context, "Mirror`Distort`Tilt-shift");
		this.m_fxVignettes = DBManager.GetSelectedFX (m_context, "Vignette"); // all
		this.m_fxFrames = DBManager.GetSelectedFX (m_context, "Frame"); // all
	}

	/**
	 * Rebuilds the slot list on every call, which re-picks collage patterns and reshuffles
	 * m_landingOrder. Types without positions get an empty list.
	 */
	private void GetLandingPositions ()
	{
		this.m_landingPositions = new ArrayList <Rect> ();

		if (NeedsPositions ())
		{
			if (this.m_slideshowType.equals ("single"))
			{
				this.m_landingPositions.add (new Rect (0, 0, m_widthTotal, m_heightScreen));
			}
			else if (this.m_slideshowType.equals ("photo_3"))
			{
				// On a 3240 canvas this gives three 1080-wide full-height slots.
				int w = m_widthTotal / 3;
				for (int i = 1; i <= 3; i++)
				{
					this.m_landingPositions.add (new Rect ((i - 1) * w, 0, i * w, m_heightScreen));
				}
			}
			else if (this.m_slideshowType.equals ("grid"))
			{
				// Here rows is the cell count down the height and cols the count across
				// m_widthTotal. For 1080x1920 with total 3240: cell 480 and cols ceil(6.75) = 7,
				// giving 28 cells.
				int rows = m_isPortrait ? 4 : 2;
				int cellSize = m_heightScreen / rows;
				int cols = (int)Math.ceil ((double)m_widthTotal / cellSize);

				for (int y = 0; y <= rows - 1; y++)
				{
					for (int x = 0; x <= cols - 1; x++)
					{
						this.m_landingPositions.add (new Rect (x * cellSize, y * cellSize, (x + 1) * cellSize, (y + 1) * cellSize));
					}
				}
			}
			else if (this.m_slideshowType.equals ("collage"))
			{
				int rows;
				String[] patterns;
				// each pattern: "x,y,width,height" cells separated by "|"
				if (m_isPortrait)
				{
					rows = 4;
					patterns = new String[] {
							"0,0,1,2|1,0,1,1|1,1,1,1|0,2,2,2",
							"0,0,1,2|1,0,1,2|0,2,2,2",
							"0,0,1,2|1,0,1,1|1,1,1,1|0,2,1,1|0,3,1,1|1,2,1,2",
							"0,0,2,2|0,2,1,2|1,2,1,1|1,3,1,1",
							"0,0,2,2|0,2,1,1|0,3,1,1|1,2,1,2",
							"0,0,1,1|0,1,1,1|1,0,1,2|0,2,1,2|1,2,1,1|1,3,1,1",
							"0,0,1,1|0,1,1,1|0,2,1,1|0,3,1,1|1,0,1,2|1,2,1,2",
							"0,0,1,2|0,2,1,2|1,0,1,1|1,1,1,1|1,2,1,1|1,3,1,1",
							"0,0,2,2|0,2,2,2",
					};
				}
				else
				{
					rows = 2;
					patterns = new String[] {
							"0,0,1,2|1,0,1,1|1,1,1,1",
							"0,0,2,2",
							"0,0,1,1|0,1,1,1|1,0,1,2",
					};
				}

				// Pattern x units are half of one third-width column, and y units are rows. In
				// portrait 1080x1920 with a 3240 canvas, cell "1,0,1,1" in the first column
				// becomes (540,0,1080,480).
				int w = m_widthTotal / 3; // triple-wide

				for (int x = 1; x <= 3; x++)
				{
					int x0 = (x - 1) * w;

					// Each of the three columns picks its own pattern at random.
					String[] cells = patterns[SlideUtil.GetRandomInt (patterns.length)].split ("\\|");
					for (int i = 0; i <= cells.length - 1; i++)
					{
						String[] cellParts = cells[i].split (",");
						int xA = Integer.parseInt (cellParts[0]);
						int yA = Integer.parseInt (cellParts[1]);
						int xB = xA + Integer.parseInt (cellParts[2]);
						int yB = yA + Integer.parseInt (cellParts[3]);

						int rowHeight = m_heightScreen / rows;
						this.m_landingPositions.add (new Rect ((w / 2) * xA + x0, rowHeight * yA, (w / 2) * xB + x0, rowHeight * yB));
					}
				}
			}

			if (this.m_landingPositions.size () >= 1)
			{
				m_landingOrder = new int[this.m_landingPositions.size ()];
				for (int i = 0; i <= m_landingPositions.size () - 1; i++)
					m_landingOrder[i] = i;
				// Swaps each position from the end with a random index to randomise the order in
				// which slots are filled.
				for (int i = m_landingOrder.length - 1; i > 0; i--)
				{
					int x = SlideUtil.GetRandomInt (m_landingOrder.length);
					int temp = m_landingOrder[i];
					m_landingOrder[i] = m_landingOrder[x];
					m_landingOrder[x] = temp;
				}
			}
		}
	}

	/**
	 * Sets m_landingNo for positioned types. A tap selects the first slot containing it; otherwise
	 * two passes run, and a failed first pass frees the visible slots and rebuilds the list.
	 */
	private void GetNextLanding (boolean forForeground) // get next photo landing position
	{
		if (NeedsPositions ())
		{
			if (m_nextPoint != null)
			{
				for (int i = 0; i <= m_landingPositions.size () - 1; i++)
				{
					if (m_landingPositions.get (m_landingOrder[i]).contains (m_nextPoint.x, m_nextPoint.y))
					{
						m_landingNo = i;
						break;
					}
				}

				// If no slot contains the tap, m_landingNo keeps its previous value.
				m_nextPoint = null;

				return; // because m_landingNo was reset to correct position
			}

			for (int k = 1; k <= 2; k++) // in case ClearScreenPositions clears screen, try once more if not found first time
			{
				m_landingNo++;

				Rect rView = new Rect (m_translateX, 0, m_translateX + m_widthScreen, m_heightScreen);

				int foundNo = -1;
				for (int j = 0; j <= m_landingPositions.size () - 1; j++)
				{
					Rect r = m_landingPositions.get (m_landingOrder[j]);
					// The first pass avoids slots touching a recorded footprint. Before the second
					// pass the visible footprints are cleared and the slots rebuilt, so that pass
					// takes the first slot in order that passes the view test.
					if (k == 2 || DoesOverlapExistingPhoto (r) == false) // if second time around, don't bother with overlap check
					{
						// Foreground drops must land in a slot that meets the visible window;
						// building the background accepts any slot.
						if (forForeground == false || rView.intersect (r))
						{
							foundNo = j;
							break;
						}
					}
				}

				if (foundNo != -1)
				{
					m_landingNo = foundNo;
					return;
				}
				else
				{
					ClearScreenPositions ();
					GetLandingPositions ();
				}
			}
		}
	}

	private boolean DoesOverlapExistingPhoto (Rect rect)
	{
		for (Rect r : m_checkPositions)
		{
			if (Rect.intersects (r, rect))
				return true;
		}

		return false;
	}

	/**
	 * Walks backwards so that removing an entry does not skip the next one. Only m_checkPositions
	 * is pruned; m_photoPositions is left alone.
	 */
	private void ClearScreenPositions ()
	{
		Rect rView = new Rect (m_translateX, 0, m_translateX + m_widthScreen, m_heightScreen);
		for (int i = m_checkPositions.size () - 1; i >= 0; i--)
		{
			if (m_checkPositions.get (i).intersect (rView))
				m_checkPositions.remove (i);
		}
	}

	/**
	 * Loads when the public flag is set or the list is empty, then clears the flag.
	 */
	public void GetPhotoListIfNeeded ()
	{
		if (NeedUpdatePhotoList || m_photoList.size () == 0)
		{
			GetPhotoList ();
			NeedUpdatePhotoList = false;
		}
	}

	/**
	 * Starts true so the first call loads the list; other code can set it to force a reload.
	 */
	public boolean NeedUpdatePhotoList = true;

	public void GetPhotoList ()
	{
		Log.d ("dd", "cp1 GetPhotoList");

		if (HasStoragePermission == false)
		{
			Log.d ("dd", "cp1 no storage permission");
			return;
		}

		try
		{
			String sort = SlideUtil.GetPreferencePhotoOrder (m_context);
			// An unknown order, including "random", leaves this null, so the media store's default
			// order is used; random is shuffled afterwards.
			String sortOrder = null;

			if (sort.equals ("date_desc"))
			{
				sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";
			}
			else if (sort.equals ("date_asc"))
			{
				sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED;
			}
			else if (sort.equals ("name_asc"))
			{
				sortOrder = MediaStore.Images.ImageColumns.TITLE;
			}
			else if (sort.equals ("name_desc"))
			{
				sortOrder = MediaStore.Images.ImageColumns.TITLE + " DESC";
			}

			// Unmounted storage empties the shared list under its lock.
			if (IsMounted == false)
			{
				synchronized (m_photoList)
				{
					m_photoList.clear ();
				}
				return;
			}

			String photoSelection = SlideUtil.GetPreferencePhotoSelection (m_context);

			ArrayList <String> folders = SlideUtil.GetPhotoFolders (m_context, true);
			HashSet <Integer> selectedIds = DBManager.GetSelectedPhotos (m_context);

			ArrayList <String> list = new ArrayList <String> ();
			Cursor cursor = m_context.getContentResolver ().query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID }, null, null, sortOrder);

			m_photoCountRaw = 0;
			while (cursor != null && cursor.moveToNext ())
			{
				try
				{
					// Counted before filtering, so a device with images outside the chosen folders
					// shows the no-photos message, not the initializing one.
					m_photoCountRaw++;
					String path = cursor.getString (0);
					int id = cursor.getInt (1);

					if (path != null)
					{
						path = SlideUtil.StandardizePath (path);
						// Matching is a prefix test on the lower-cased directory, which keeps its
						// trailing slash.
						String subpath = path.substring (0, path.lastIndexOf ('/') + 1).toLowerCase ();
						for (String folder : folders)
						{
							if (subpath.startsWith (folder))
							{
								// In select_photos mode a row inside a folder is kept only if its
								// id is selected; either way, the break stops checking the
								// remaining folders.
								if (photoSelection.equals ("select_photos") && selectedIds.contains (id) == false)
									break;

								list.add (path);
								break;
							}
						}
					}
				}
				catch (Exception e)
				{
				}
			}
			if (cursor != null)
				cursor.close ();

			int[] photoOrder = new int[list.size ()];
			for (int i = 0; i <= list.size () - 1; i++)
				photoOrder[i] = i;

			if (photoOrder.length >= 0 && sort.equals ("random"))
			{
				for (int i = photoOrder.length - 1; i > 0; i--)
				{
					int x = SlideUtil.GetRandomInt (photoOrder.length);
					int temp = photoOrder[i];
					photoOrder[i] = photoOrder[x];
					photoOrder[x] = temp;
				}
			}

			synchronized (m_photoList)
			{
				// Scans the new order for the first path the old list lacks and remembers its
				// position, so the slideshow moves to newly added photos; otherwise m_photoNo is
				// unchanged.
				int newIndex = -1;
				int i = 0;
				for (int n : photoOrder)
				{
					if (m_photoList.contains (list.get (photoOrder[n])) == false)
					{
						newIndex = i;
						break;
					}

					i++;
				}

				// The replacement happens under the same lock GetBmpPhoto holds, so a load never
				// sees a half-filled list.
				m_photoList.clear ();
				for (int n : photoOrder)
				{
					this.m_photoList.add (list.get (photoOrder[n]));
				}

				if (newIndex != -1)
					m_photoNo = newIndex;
			}

			Log.d ("dd", "cp1 GetPhotoList: " + m_photoList.size ());
		}
		catch (Exception e)
		{
			// Any failure is logged with its stack text, and the list stays as it was unless the
			// replacement had already begun.
			Log.d ("dd", "cp1 GetPhotoList error " + SlideUtil.Stack2String (e));
		}
	}
}
