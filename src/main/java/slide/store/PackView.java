/*
 * Shows the store detail panel for one pack. Show assigns the pack and animates the view in, and
 * onDraw lazily loads the top bar, banner, button and m_noItems thumbnail bitmaps, then paints
 * them at positions computed by LayoutItems. Hide fades the view out and then frees those bitmaps.
 * Portrait stacks a top bar, the banner, a horizontal thumbnail row and the text, while landscape
 * puts the banner and text left of a vertical thumbnail column. Drags and flings that start on the
 * strip drive the MyScroller offset, and a tap on the button sends "ClickBuy" to every listener.
 */
package slide.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

import slide.photoWallpaper.Globals;
import slide.photoWallpaper.MyEvent;
import slide.photoWallpaper.MyEventListener;
import slide.photoWallpaper.MyScroller;
import slide.photoWallpaper.R;
import slide.photoWallpaper.SlideUtil;

public class PackView extends View
{
	public MyPack m_pack;
	/**
	 * Number of thumbnails loaded as item1_tn.jpg through itemN_tn.jpg from the pack's asset
	 * folder; it also sizes the scroll range, so changing it needs another LayoutItems call.
	 */
	public int m_noItems = 10;

	// top bar
	private Bitmap m_bmpBGTop;
	// banner
	private Bitmap m_bmpBanner;
	private Bitmap m_bmpButton;
	/**
	 * Filled in item order by onDraw, so index i - 1 holds item i; RecycleImages empties it.
	 */
	private ArrayList<Bitmap> m_bmpThumbnails = new ArrayList<Bitmap>();

	private RectF m_rectBanner;
	private Rect m_rectBmpBGTop;
	private Rect m_rectBmpBanner;
	/**
	 * Taken from the first thumbnail and used as the source rect for every thumbnail.
	 */
	private Rect m_rectBmpThumbnail;
	private Rect m_rectBmpButton;
	private RectF m_rectThumbnail = new RectF();

	private Paint m_paintBG = new Paint();
	private Paint m_paintTop = new Paint();
	private Paint m_paintTitle = new Paint();
	private Paint m_paintText = new Paint();
	private Paint m_paintPrice = new Paint();
	private RectF m_rectText = new RectF();
	private RectF m_rectTextTemp = new RectF();
	private RectF m_rectRound = new RectF();

	// scaled
	private float m_radius;
	private float m_textLeft;
	/**
	 * Background extent: in portrait it ends below the text, in landscape it fills the height and
	 * ends right of the thumbnail column.
	 */
	private float m_height, m_heightBG;
	private int m_heightTop; // top bar
	private int m_lineGap;
	private float m_margin;
	private int m_offsetTextX, m_offsetPriceY;
	private float m_textTop;
	private float m_tnSize;
	private float m_width, m_widthBG;
	/**
	 * Portrait reads only m_yThumbnail (row top) and landscape only m_xThumbnail (column left);
	 * the position along the strip comes from the scroll offset.
	 */
	private float m_xThumbnail, m_yThumbnail;
	private MyScroller m_scroller;

	// button
	private RectF m_rectButton;
	private RectF m_rectTop;

	/**
	 * Set in onDown when a press starts on the thumbnail strip; decides whether later scroll and
	 * fling events move it.
	 */
	private boolean m_isScroll = false;

	public ArrayList<MyEventListener> EventListeners = new ArrayList<MyEventListener>();

	public PackView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Field initializers run before this body, so m_gestureListener and m_gestureDetector
		// already exist here.
		this.setOnTouchListener(m_gestureListener);

		// colors
		m_paintBG.setColor(Color.WHITE);
		m_paintTop.setColor(Color.WHITE);
		m_paintTop.setAntiAlias(true);
		m_paintTop.setTextSize(SlideUtil.DPtoPX(22));
		m_paintTop.setTypeface(Globals.Typefaces[2]);
		m_paintTitle.setColor(0xff333333);
		m_paintTitle.setAntiAlias(true);
		m_paintTitle.setTextSize(SlideUtil.DPtoPX(22));
		m_paintTitle.setTypeface(Globals.Typefaces[2]);
		m_paintTitle.setFakeBoldText(true);
		m_paintText.setColor(0xff333333);
		m_paintText.setAntiAlias(true);
		m_paintText.setTextSize(SlideUtil.DPtoPX(14));
		m_paintText.setTypeface(Globals.Typefaces[2]);
		m_paintPrice.setColor(Color.WHITE);
		m_paintPrice.setAntiAlias(true);
		m_paintPrice.setTextSize(SlideUtil.DPtoPX(13));
		m_paintPrice.setTypeface(Globals.Typefaces[1]);
		m_offsetTextX = SlideUtil.DPtoPX(12);
		m_offsetPriceY = SlideUtil.DPtoPX(2);
		m_lineGap = SlideUtil.DPtoPX(5);
		m_margin = SlideUtil.DPtoPX(4);
		m_tnSize = SlideUtil.DPtoPX(98);
		m_textLeft = SlideUtil.DPtoPX(14);
		m_radius = SlideUtil.DPtoPX(12);

		// thumbnail scroller
		m_scroller = new MyScroller(this);

		// layout
		LayoutItems(false);
	}

	/**
	 * Recomputes every layout rect from Globals.Width, Globals.Height and Globals.IsPortrait and
	 * resets the strip scroll to 0, so it has to run again after those change; refresh also
	 * schedules a redraw, which the constructor skips.
	 */
	public void LayoutItems(boolean refresh) {
		m_width = Globals.Width;
		m_height = Globals.Height;

		// button
		float btnWidth = SlideUtil.DPtoPX(80);
		// Keeps a 243:109 width-to-height ratio: a 240 px wide button is 240 * 109 / 243 ≈ 107.7
		// px tall.
		float btnHeight = btnWidth * 109 / 243;
		float btnX = 0, btnY = 0;

		if (Globals.IsPortrait) {
			m_widthBG = m_width;

			// top
			m_heightTop = SlideUtil.DPtoPX(50);
			// Banner keeps an 800:467 ratio at full width; a 1080 px wide screen gives about 630.5
			// px.
			float heightBanner = m_width * 467 / 800;
			m_rectBanner = new RectF(0, m_heightTop, m_width, m_heightTop + heightBanner);

			// The thumbnail row sits one margin below the banner; the title baseline is the row
			// bottom plus another margin and 40dp.
			m_yThumbnail = m_heightTop + heightBanner + m_margin;

			// title text
			m_textTop = m_heightTop + heightBanner + m_margin * 2 + m_tnSize + SlideUtil.DPtoPX(40);

			// button
			btnX = m_width - SlideUtil.DPtoPX(94);
			// The button top sits 30dp above the title baseline, placing it level with the title
			// near the right edge.
			btnY = m_textTop - SlideUtil.DPtoPX(30);
			m_rectText = new RectF(m_textLeft, m_textTop + SlideUtil.DPtoPX(22)
					, m_width - m_textLeft * 1.4f
					, m_textTop + SlideUtil.DPtoPX(250));
			// The background ends 105dp below the title baseline; m_rectRound straddles that edge
			// by m_radius so the bottom corners draw rounded.
			m_heightBG = m_textTop + SlideUtil.DPtoPX(105);
			m_rectRound = new RectF(0, m_heightBG - m_radius, m_widthBG
					, m_heightBG + m_radius);

		} else {
			m_heightTop = 0;
			// Landscape banner takes 60% of the height at the same 800:467 ratio: 1080 px tall
			// gives 648 by about 1110 px.
			float heightBanner = m_height * 0.6f;
			float widthBanner = heightBanner * 800 / 467;
			// Width covers both margins, the banner, one thumbnail and 20dp of padding; the
			// rounded strip below straddles its right edge.
			m_widthBG = m_margin * 2 + widthBanner + m_tnSize + SlideUtil.DPtoPX(20);
			m_heightBG = m_height;

			// banner
			m_rectBanner = new RectF(0, 0, widthBanner, heightBanner);

			m_textTop = heightBanner + SlideUtil.DPtoPX(40);

			m_xThumbnail = m_margin + widthBanner + SlideUtil.DPtoPX(14);

			// button
			btnX = widthBanner - SlideUtil.DPtoPX(94);
			btnY = m_textTop - SlideUtil.DPtoPX(30);
			m_rectText = new RectF(m_textLeft, m_textTop + SlideUtil.DPtoPX(22)
					, widthBanner - m_textLeft * 1.4f, m_height);
			m_rectRound = new RectF(m_widthBG - m_radius, 0
					, m_widthBG + m_radius, m_height);
		}

		// top
		m_rectTop = new RectF(0, 0, m_width, m_heightTop);
		// button
		m_rectButton = new RectF(btnX, btnY, btnWidth + btnX, btnHeight + btnY);

		// thumbnail strip scroll range
		m_scroller.MaxScroll = m_tnSize * m_noItems + m_margin
				* (m_noItems + 1) - (Globals.IsPortrait ? m_width : m_height);
		// MaxScroll is the strip length (tnSize per item plus a margin on each side of every item)
		// minus the visible screen extent along it: 10 items of 294 px with 12 px margins on a
		// 1080 px wide portrait screen give 2940 + 132 - 1080 = 1992.
		m_scroller.SetScrollY(0);

		if (refresh)
			postInvalidate();
	}

	/**
	 * The pack is set before the view becomes visible so drawing and touch see it; bitmaps load on
	 * the next draw. The view fades in while sliding down 150dp over 300 ms.
	 */
	public void Show(MyPack pack) {
		m_pack = pack;
		setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		// animate alpha
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(300);
		alpha.setFillAfter(true);
		animationSet.addAnimation(alpha);
		// animate pos
		TranslateAnimation trans = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0
				, Animation.ABSOLUTE, -SlideUtil.DPtoPX(150)
				, Animation.ABSOLUTE, 0);
		trans.setDuration(300);
		trans.setFillAfter(true);
		trans.setInterpolator(new DecelerateInterpolator());
		animationSet.addAnimation(trans);
		startAnimation(animationSet);

		// Starts the strip 220dp into its range before handing the scroller ScrollY(0, 26).
		m_scroller.SetScrollY(SlideUtil.DPtoPX(220));
		m_scroller.ScrollY(0, 26);
	}

	/**
	 * Fades out while sliding up 150dp over 100 ms; the pack and bitmaps stay in place until the
	 * animation ends.
	 */
	public void Hide() {
		AnimationSet animationSet = new AnimationSet(true);
		// animate alpha
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(100);
		alpha.setFillAfter(true);
		animationSet.addAnimation(alpha);
		// animate pos
		TranslateAnimation trans = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0
				, Animation.ABSOLUTE, 0, Animation.ABSOLUTE
				, -SlideUtil.DPtoPX(150));
		trans.setDuration(100);
		trans.setFillAfter(true);
		trans.setInterpolator(new DecelerateInterpolator());
		animationSet.addAnimation(trans);

		animationSet.setAnimationListener(new AnimateHideEnd());
		startAnimation(animationSet);
	}

	private final class AnimateHideEnd implements Animation.AnimationListener {
		/**
		 * Clearing m_pack makes onDraw skip and onTouch ignore input; nulling m_bmpBGTop in
		 * RecycleImages makes the first draw after the next Show reload bitmaps for whatever pack
		 * it sets.
		 */
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
			m_pack = null;
			RecycleImages();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Releases the bitmaps loaded by onDraw and nulls them, with m_bmpBGTop acting as the flag
	 * that lets the lazy load run again.
	 */
	private void RecycleImages() {
		try {
			if (m_bmpBGTop != null) {
				m_bmpBGTop.recycle();
				m_bmpBGTop = null;
			}

			// banner
			if (m_bmpBanner != null) {
				m_bmpBanner.recycle();
				m_bmpBanner = null;
			}

			if (m_bmpButton != null) {
				m_bmpButton.recycle();
				m_bmpButton = null;
			}

			for (int i = 0; i <= m_bmpThumbnails.size() - 1; i++)
				m_bmpThumbnails.get(i).recycle();
			m_bmpThumbnails.clear();
		} catch (Exception e) {
		}
	}

	private Matrix m_matrix = new Matrix();

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_pack == null)
			return;

		try {
			// Reset to identity and not changed anywhere else in this class, so the inverse
			// mapping in the gesture handlers leaves touch points as they are.
			m_matrix.reset();

			canvas.save();
			canvas.concat(m_matrix);

			// images are loaded lazily on first draw after Show
			if (m_bmpBGTop == null) {
				m_bmpBGTop = SlideUtil.GetBitmap(getContext(), R.drawable.bg_top);
				m_bmpBanner = SlideUtil.GetBitmapFromAsset(getContext(), m_pack.Sku
						+ "/pack_banner.jpg");
				m_bmpButton = SlideUtil.GetBitmap(getContext(), R.drawable.button_green);
				for (int i = 1; i <= m_noItems; i++)
					m_bmpThumbnails.add(SlideUtil.GetBitmapFromAsset(getContext(), m_pack.Sku
							+ "/item" + i + "_tn.jpg"));

				// Each source rect covers the whole bitmap, so drawBitmap scales it into its
				// layout rect.
				m_rectBmpBGTop = new Rect(0, 0, m_bmpBGTop.getWidth(),
						m_bmpBGTop.getHeight());
				m_rectBmpBanner = new Rect(0, 0, m_bmpBanner.getWidth(),
						m_bmpBanner.getHeight());
				m_rectBmpThumbnail = new Rect(0, 0, m_bmpThumbnails.get(0)
						.getWidth(), m_bmpThumbnails.get(0).getHeight());
				m_rectBmpButton = new Rect(0, 0, m_bmpButton.getWidth(),
						m_bmpButton.getHeight());
			}

			// background clear
			canvas.drawRect(0, 0, m_widthBG, m_heightBG, m_paintBG);
			// The strip from LayoutItems rounds the bottom corners in portrait or the right
			// corners in landscape.
			canvas.drawRoundRect(m_rectRound, m_radius, m_radius, m_paintBG);

			if (Globals.IsPortrait) {
				canvas.drawBitmap(m_bmpBGTop, m_rectBmpBGTop, m_rectTop, null);
				// top text
				SlideUtil.DrawText(canvas, m_paintTop, "Photo Backgrounds", m_rectTop
						, Gravity.LEFT, Gravity.CENTER
						, m_offsetTextX, 0);
			}

			// banner
			canvas.drawBitmap(m_bmpBanner, m_rectBmpBanner, m_rectBanner, null);

			// thumbnails
			if (Globals.IsPortrait) {
				// The row moves left as the offset grows, and each thumbnail starts tnSize plus
				// one margin right of the one before.
				float xTN = m_margin - m_scroller.ScrollY;
				for (int i = 1; i <= m_noItems; i++) {
					m_rectThumbnail.set(xTN, m_yThumbnail, xTN + m_tnSize
							, m_yThumbnail + m_tnSize);
					canvas.drawBitmap(m_bmpThumbnails.get(i - 1)
							, m_rectBmpThumbnail, m_rectThumbnail, null);
					xTN += m_tnSize + m_margin;
				}
			} else {
				float xTN = m_xThumbnail;
				// Landscape applies the same offset on the vertical axis instead.
				float yTN = m_margin - m_scroller.ScrollY;
				for (int i = 1; i <= m_noItems; i++) {
					m_rectThumbnail.set(xTN, yTN, xTN + m_tnSize, yTN + m_tnSize);
					canvas.drawBitmap(m_bmpThumbnails.get(i - 1)
							, m_rectBmpThumbnail, m_rectThumbnail, null);
					yTN += m_tnSize + m_margin;
				}
			}

			// item name
			canvas.drawText(m_pack.Name, m_textLeft, m_textTop, m_paintTitle);

			// short description
			String[] lines = m_pack.Description.split("`");
			// Paragraphs are separated by backticks; each wraps inside m_rectText, and the next
			// starts below its measured wrapped height plus m_lineGap.
			float y = m_rectText.top;
			for (String line : lines) {
				m_rectTextTemp.set(m_rectText.left, y, m_rectText.right, m_rectText.bottom);
				SlideUtil.DrawText(canvas, m_paintText, line, m_rectTextTemp
						, Gravity.LEFT, Gravity.TOP);
				y += SlideUtil.MeasureTextHeight(m_paintText, line, (int) m_rectText.width()) + m_lineGap;
			}

			// button
			canvas.drawBitmap(m_bmpButton, m_rectBmpButton, m_rectButton, null);
			// The price is centered on the button and moved down by m_offsetPriceY.
			SlideUtil.DrawText(canvas, m_paintPrice, m_pack.Price, m_rectButton
					, Gravity.CENTER, Gravity.CENTER, 0, m_offsetPriceY);

			canvas.restore();
		} catch (Exception e) {

		}
	}

	/**
	 * Each listener, in registration order, gets its own new MyEvent carrying s.
	 */
	public void OnEvent(String s) {
		for (MyEventListener listener : EventListeners)
			listener.OnEvent(new MyEvent(s));
	}

	View.OnTouchListener m_gestureListener = new View.OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent event) {

			// With no pack shown, the touch is left unconsumed.
			if (m_pack == null)
				return false;

			return m_gestureDetector.onTouchEvent(event);
		}
	};
	private GestureDetector m_gestureDetector = new GestureDetector(new MyGestureDetector());

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e) {
			// Records whether the press began on the strip: inside the row's vertical band in
			// portrait, or the column's horizontal band in landscape. Returning true keeps the
			// detector tracking the gesture.
			float[] pts = new float[] { e.getX(), e.getY() };
			Matrix invert = new Matrix();
			m_matrix.invert(invert);
			invert.mapPoints(pts);

			m_isScroll = (Globals.IsPortrait && SlideUtil.IsBetween(pts[1], m_yThumbnail
					, m_yThumbnail + m_tnSize))
					|| (!Globals.IsPortrait && SlideUtil.IsBetween(pts[0], m_xThumbnail
							, m_xThumbnail + m_tnSize));
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (m_isScroll) {
				float[] pts = new float[] { distanceX, distanceY };
				// Portrait passes the horizontal drag distance and landscape the vertical one,
				// matching the strip's axis.
				m_scroller.OnScroll(pts[!Globals.IsPortrait ? 1 : 0]);
				return true;
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (m_isScroll) {
				float[] pts = new float[] { velocityX, velocityY };
				// Uses the same axis choice as onScroll, applied to fling velocity.
				m_scroller.OnFling(pts[!Globals.IsPortrait ? 1 : 0]);
				return true;
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			float[] pts = new float[] { e.getX(), e.getY() };
			Matrix invert = new Matrix();
			m_matrix.invert(invert);
			invert.mapPoints(pts);

			// Only a tap inside the button rect raises ClickBuy, but every tap is reported as
			// consumed.
			if (m_rectButton.contains(pts[0], pts[1]))
				OnEvent("ClickBuy");

			return true;
		}
	}
}
