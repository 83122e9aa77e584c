/*
 * Runs each named filter from MyFilter.Filters over a synthetic photo through
 * FilterProcessor.ProcessPhoto, under Robolectric's native graphics, and checks the output pixels
 * against the source. SetUp calls SlideUtil.InitFX before any filter is looked up, then draws the
 * photo and keeps its pixels in m_src as the reference. Apply processes a fresh mutable copy on
 * each call, so every filter starts from the same photo. Spread and Grey reduce a pixel to its
 * channel range and mean brightness for the checks.
 */
package slide.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import slide.photoWallpaper.SlideUtil;

/** Every effect of res/raw/filters on a photo, through FilterProcessor.ProcessPhoto and the pixel engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterProcessorTest {
	/**
	 * H is odd, so the mirror check covers rows 0 to 79 against 160 to 81 and never compares the
	 * middle row 80 with itself.
	 */
	static final int W = 240, H = 161;
	Application m_app;
	Bitmap m_photo;
	int[] m_src;

	/** A photo: hues from red to blue, darker downwards, a white disc upper left, thin black stripes. */
	public static Bitmap Photo(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, w, 0, new int[] { Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE }, null, Shader.TileMode.CLAMP));
		canvas.drawPaint(paint);
		// The second pass goes from fully transparent at the top to black at 0xC0 alpha at the
		// bottom, so rows darken downwards without losing their hue.
		paint.setShader(new LinearGradient(0, 0, 0, h, 0, 0xC0000000, Shader.TileMode.CLAMP));
		canvas.drawPaint(paint);
		paint.setShader(null);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(w / 3f, h / 3f, h / 5f, paint);
		paint.setColor(Color.BLACK);
		// With W = 240 the step is 12, giving 20 stripes two pixels wide at x = 0, 12, …, 228.
		for (int x = 0; x < w; x += w / 20)
			canvas.drawRect(x, 0, x + 2, h, paint);
		return bitmap;
	}

	@Before
	public void SetUp() {
		m_app = RuntimeEnvironment.getApplication();
		SlideUtil.InitFX(m_app);
		m_photo = Photo(W, H);
		m_src = Pixels(m_photo);
	}

	int[] Apply(String name) {
		// A copy is passed so m_photo stays untouched whatever ProcessPhoto does to its input.
		return Pixels(FilterProcessor.ProcessPhoto(m_app, m_photo.copy(Bitmap.Config.ARGB_8888, true), MyFilter.Filters.get(name), false, false));
	}

	static int[] Pixels(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	static int Spread(int c) {
		// Zero means a grey pixel; pure red gives 255 - 0 = 255.
		return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
	}

	static int Grey(int c) {
		return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
	}

	@Test
	public void EveryFilterChangesThePhoto() {
		for (MyFilter filter : MyFilter.FiltersOrdered) {
			int[] out = Apply(filter.Name);
			int changed = 0;
			for (int i = 0; i < out.length; i++)
				if (out[i] != m_src[i])
					changed++;
			// At least 38640 / 50 = 772 pixels must differ for each filter.
			assertTrue(filter.Name + " changed " + changed, changed > out.length / 50);
		}
	}

	@Test
	public void EachFilterGivesTheChangeItsNameSays() {
		int[] out = Apply("B&W");
		for (int c : out)
			assertEquals(0, Spread(c));

		// sepia: browns, red over green over blue, white stays white
		int brown = 0;
		for (int c : Apply("Sepia")) {
			assertTrue(Color.red(c) >= Color.green(c) && Color.green(c) >= Color.blue(c));
			if (Color.red(c) > Color.blue(c) + 40)
				brown++;
		}
		assertTrue(brown > m_src.length / 2);

		out = Apply("Invert");
		for (int i = 0; i < out.length; i++)
			assertEquals(m_src[i] ^ 0xFFFFFF, out[i]);

		out = Apply("Mirror Left");
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W / 2; x++) {
				assertEquals(m_src[y * W + x], out[y * W + x]);
				// The left half must match the source, and each column x must equal column W - 1 -
				// x.
				assertEquals(out[y * W + x], out[y * W + W - 1 - x]);
			}
		out = Apply("Mirror Bottom");
		for (int y = 0; y < H / 2; y++)
			for (int x = 0; x < W; x++)
				assertEquals(out[(H - 1 - y) * W + x], out[y * W + x]);

		// mosaic: uniform cells of width / 128 pixels, at least 2
		out = Apply("Mosaic");
		int cell = Math.max(W / 128, 2);
		for (int i = 0; i < out.length; i++)
			assertEquals(out[(i / W / cell * cell) * W + i % W / cell * cell], out[i]);

		// a colour boost keeps its hue and greys the others
		out = Apply("Red Boost");
		// Pixel (5, 5), at the red end of the gradient, must come through unchanged, while the
		// strongly coloured pixel at x = 160 must become near grey.
		assertEquals(m_src[5 * W + 5], out[5 * W + 5]);
		assertTrue(Spread(m_src[5 * W + W * 2 / 3]) > 200 && Spread(out[5 * W + W * 2 / 3]) < 3);

		// vignettes: the corners go to black (or white), the centre stays
		int corner = 5 * W + W - 5, centre = H / 2 * W + W / 2 + 3;
		out = Apply("Heavy");
		assertTrue(Grey(out[corner]) < 10 && Grey(m_src[corner]) > 60);
		assertEquals(m_src[centre], out[centre]);
		// one given as colour, start, end and adaptive blends fully
		MyFilter custom = new MyFilter("", "");
		custom.P_Vignette = "#000000,10,70,50";
		out = Pixels(FilterProcessor.ProcessPhoto(m_app, m_photo.copy(Bitmap.Config.ARGB_8888, true), custom, false, false));
		assertTrue(Grey(out[corner]) < 10);
		out = Apply("White Heavy");
		assertTrue(Grey(out[corner]) > 245);
		assertEquals(m_src[centre], out[centre]);

		// frames: a border in the frame colour chosen in settings
		SlideUtil.SetPreference(m_app, "color_frame", 0xFFFF00FF);
		for (String frame : new String[] { "Thick White", "Thin Black", "Rounded White" }) {
			out = Apply(frame);
			// Row 80 at x = 1 checks the left border, and row 1 at x = 120 checks the top border.
			assertEquals(frame, 0xFFFF00FF, out[H / 2 * W + 1]);
			assertEquals(frame, 0xFFFF00FF, out[W + W / 2]);
			assertEquals(frame, m_src[centre], out[centre]);
		}
	}
}
