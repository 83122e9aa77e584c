/*
 * Turns a MyFilter description into lookup tables and effect settings, then applies them to an
 * image in two stages. SetFilter parses the colour, distortion and vignette fields into 256-entry
 * colour tables (m_map1, or m_map2 with one table per channel), a per-pixel index remap (m_map3)
 * and vignette parameters. ProcessBytes passes all of these to SlideUtil.wrapper for per-pixel
 * work, and ProcessBitmap then draws canvas extras: vignette, composite, film grain, overlays,
 * frames, date stamp and crop bars. SetResolution must run before SetFilter, because the remaps
 * are sized and shaped from the resolution. ProcessPhoto runs the whole sequence on one bitmap.
 */
package slide.fx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import slide.photoWallpaper.Size;
import slide.photoWallpaper.SlideUtil;

public class FilterProcessor
{
	/**
	 * Shared empty arrays passed to SlideUtil.wrapper in place of null arrays, so its callers
	 * never have to handle a null argument.
	 */
	private static byte[] BYTE_ZERO = new byte[0];
	private static int[] INT_ZERO = new int[0]; 

	/**
	 * Derived only in SetResolution: for 640x480 these become 320, 240 and 480.
	 */
	private int m_halfWidth, m_halfHeight, m_shortestSide;

	/**
	 * When true, GetRectCrop swaps the crop ratio's width and height, so a 16x9 ratio is applied
	 * as 9x16.
	 */
	public boolean m_flipRatio = false;
	public int m_width, m_height;

	/**
	 * m_map1 maps an index 0..255 to a packed opaque colour. m_mapSobel is a 256-entry curve used
	 * by the pencil modes. m_map3 has one entry per pixel, holding the source pixel index that the
	 * destination pixel at that position reads from.
	 */
	private int[] m_map1, m_mapSobel, m_map3;
	private int[][] m_map2;	
	/**
	 * Flags and parameters forwarded as-is to SlideUtil.wrapper. The m_useMapN values are 0 or 1;
	 * the mode values are 0 when that effect is off.
	 */
	private int m_map2Desaturate, m_boostMode, m_invertMode, m_sobelMode, m_mirrorMode, m_tiltShiftMode, m_useMap1, m_useMap2, m_useMap3, m_useMap4, m_map4Color, m_map4Start, m_map4End, m_map4Adaptive, m_map4MaxInterpolation;
	/**
	 * Public so ProcessPhoto can set it before SetFilter runs, because GetRectCrop reads it.
	 */
	public MyFilter m_filter;

	/**
	 * Output quality levels passed to ProcessBitmap. MINI_IMAGE skips film grain and uses only one
	 * grungy frame tile.
	 */
	public static int MINI_IMAGE = 0, PREVIEW_IMAGE = 1, FULL_IMAGE = 2;

	public FilterProcessor()
	{
	}

	/**
	 * Caches the half sizes and the shorter side that the distortion builders and the lighttunnel
	 * radius rely on. Call it before SetFilter, or the maps are built for the old size.
	 */
	public void SetResolution(int width, int height)
	{		 
		m_width = width;
		m_height = height;
		m_halfWidth = m_width / 2;
		m_halfHeight = m_height / 2;
		m_shortestSide = Math.min(m_width, m_height);
	}

	/**
	 * Clears every table and mode first, so nothing from a previously set filter survives, and
	 * puts m_map4MaxInterpolation back to its 255 default. The three setters then fill what the
	 * filter asks for. The use flags are derived last because each setter may or may not allocate
	 * its map.
	 */
	public void SetFilter(MyFilter filter)
	{
		m_filter = filter;
		m_map1 = null;
		m_map2 = null;
		m_map2Desaturate = 0;
		m_boostMode = 0;
		m_invertMode = 0;
		m_sobelMode = 0;
		m_mapSobel = null;
		m_mirrorMode = 0;
		m_map3 = null;
		m_tiltShiftMode = 0;
		m_useMap4 = 0;
		m_map4Color = 0;
		m_map4Start = 0;
		m_map4End = 0;
		m_map4Adaptive = 0;
		m_map4MaxInterpolation = 255;

		SetColor();
		SetDistort();
		SetVignette();
		
		m_useMap1 = (m_map1 != null ? 1 : 0);
		m_useMap2 = (m_map2 != null ? 1 : 0);
		m_useMap3 = (m_map3 != null ? 1 : 0);
	}

	/**
	 * Chooses one colour treatment by name. Single-table presets build m_map1, apply brightness
	 * and contrast, and bake the user's desaturation into the table. Per-channel presets build
	 * m_map2 and instead add the desaturation to m_map2Desaturate. Mode-only presets (invert,
	 * xray, pencil, boost) only set a mode value. An unknown name with non-default sliders falls
	 * through to a plain brightness/contrast table.
	 */
	private void SetColor()
	{		
		if (m_filter.P_Color != null)
		{
			// Values holds brightness, contrast and desaturation, in that order; contrast 1 and
			// brightness 0 mean unchanged.
			ColorSplit colorSplit = m_filter.GetColorSplit();
			String colorName = colorSplit.Color;
			float brightness = colorSplit.Values[0];
			float contrast = colorSplit.Values[1];	
			int desaturate = (int) colorSplit.Values[2];

			if (colorName.equals("bw"))
			{
				// Identity grey ramp: entry i is the grey colour (i, i, i).
				m_map1 = new int[256];

				for (int i = 0; i <= 255; i++)
					m_map1[i] = Color.rgb(i, i, i);

				m_map1 = BrightnessContrastAndMap(0, 1, desaturate, m_map1, colorSplit);
			}
			else if (colorName.equals("sepia"))
			{				
				String[] colorStops = {"#38200C", "#7C4A1B", "#BF9670", "#FFFFFF"};
				// With four stops, GetColorMap splits 0..255 into three 85-wide gradient segments.
				m_map1 = GetColorMap(colorStops);	
				m_map1 = BrightnessContrastAndMap(0, 1.4f, desaturate, m_map1, colorSplit);
			}
			else if (colorName.equals("retro low"))
			{
				String[] colorStops = {"#2B3030", "#D5D0BA"};
				m_map1 = GetColorMap(colorStops);	
				m_map1 = BrightnessContrastAndMap(3.06f, 1.4f, desaturate, m_map1, colorSplit);
			}
			else if (colorName.equals("lemonade stand"))
			{				
				m_map2 = new int[3][];
				// Red and green share one array instance here, so they are never modified
				// separately.
				m_map2[0] = m_map2[1] = BrightnessContrastAndMap(8, 0.9f, Curve.QuickCurve(0.29f, 0.51f, 0.55f, 0.8f), colorSplit);
				m_map2[2] = BrightnessContrastAndMap(10, 0.0f, Curve.QuickCurve(0.32f, 0.46f, 0.58f, 0.73f), colorSplit);
				// Preset desaturation; the user's desaturation is added to it at the end of
				// SetColor.
				m_map2Desaturate = 120;
			}
			else if (colorName.equals("in the woods"))
			{				
				m_map2 = new int[3][];
				m_map2[0] = BrightnessContrastAndMap(-2.142853f, 0.9464285f, Curve.QuickCurve(0.24f, 0.16f, 0.75f, 0.81f), colorSplit);
				m_map2[1] = BrightnessContrastAndMap(-2.142853f, 0.9464285f, Curve.QuickCurve(0.33f, 0.27f, 0.7f, 0.78f), colorSplit);
				m_map2[2] = BrightnessContrastAndMap(-2.142853f, 0.9464285f, Curve.QuickCurve(0.24f, 0.31f, 0.76f, 0.6f), colorSplit);
			}
			else if (colorName.equals("cool bluetone"))
			{				
				m_map2 = new int[3][];
				// All three channels get the same curve, so this preset changes tone but not hue
				// balance.
				m_map2[0] = m_map2[1] = m_map2[2] = BrightnessContrastAndMap(0, 1, Curve.QuickCurve(0.33f, 0.59f), colorSplit);
			}
			else if (colorName.equals("warm light"))
			{		
				m_map2 = new int[3][];
				m_map2[0] = BrightnessContrastAndMap(8.571426f, 0.9785714f, Curve.QuickCurveDiv(0, 0, 74, 61.5f, 128, 123, 168.5f, 186, 202.5f, 218.5f, 255, 255), colorSplit);
				m_map2[1] = BrightnessContrastAndMap(8.571426f, 0.9785714f, Curve.QuickCurveDiv(0, 0, 54.5f, 50.5f, 81.5f, 73.5f, 170.5f, 160.5f, 194.5f, 185.5f, 255, 255), colorSplit);
				m_map2[2] = BrightnessContrastAndMap(8.571426f, 0.9785714f, Curve.QuickCurveDiv(0, 40.5f, 56, 66, 228, 210.5f, 255, 255), colorSplit);
			}			
			else if (colorName.equals("glowing sky"))
			{		
				m_map2 = new int[3][];
				m_map2[0] = BrightnessContrastAndMap(10, 0.9655173f, Curve.QuickCurveDiv(0, 0, 70, 47, 133.5f, 148.5f, 196, 206, 255, 227), colorSplit);
				m_map2[1] = BrightnessContrastAndMap(6.428574f, 0.9655173f, Curve.QuickCurveDiv(0, 40, 65, 66, 127, 127, 212.5f, 227.5f, 255, 255), colorSplit);
				m_map2[2] = BrightnessContrastAndMap(6.428574f, 0.9655173f, Curve.QuickCurveDiv(0, 31, 255, 171), colorSplit);
				m_map2Desaturate = 100;
			}			
			else if (colorName.equals("dark dreamy"))
			{		
				m_map2 = new int[3][];
				m_map2[0] = BrightnessContrastAndMap(-19.28572f, 0.8965517f, Curve.QuickCurveDiv(0, 0, 47, 36, 99, 83.5f, 161, 201, 196, 217, 255, 255), colorSplit);
				m_map2[1] = BrightnessContrastAndMap(-19.28572f, 0.8965517f, Curve.QuickCurveDiv(0, 0, 98, 94, 194, 207, 255, 255), colorSplit);
				m_map2[2] = BrightnessContrastAndMap(-19.28572f, 0.8965517f, Curve.QuickCurveDiv(1, 0, 44, 68, 67.5f, 92.5f, 151, 135, 214.5f, 166, 236.5f, 201.5f, 255, 255), colorSplit);
				m_map2Desaturate = 60;
			}			
			else if (colorName.equals("stone washed"))
			{		
				m_map2 = new int[3][];
				m_map2[0] = BrightnessContrastAndMap(0, 1.064286f, Curve.QuickCurveDiv(0, 0, 64.5f, 32, 126, 136, 191, 206, 255, 255), colorSplit);
				m_map2[1] = BrightnessContrastAndMap(0, 1.064286f, Curve.QuickCurveDiv(0, 0, 62, 67, 126, 134, 194f, 195.5f, 255, 255), colorSplit);
				m_map2[2] = BrightnessContrastAndMap(0, 1.064286f, Curve.QuickCurveDiv(0, 31.5f, 62, 79, 212.5f, 176.5f, 255, 223.5f), colorSplit);
			}			
			else if (colorName.equals("bw high contrast"))
			{				
				// The tone curve is applied first, and its output then indexes a two-segment ramp,
				// black to mid-grey to white, that meets at 128.
				int brightContrCurve[] = Curve.QuickCurve(0.18f, 0, 0.36f, 0.53f, 0.54f, 0.78f, 0.83f, 1.0f);

				{
					m_map1 = new int[256];
					ArrayColormap arrayColormap = new ArrayColormap();
					arrayColormap.setColorRange(0, 128, Color.BLACK, Color.parseColor("#7F796B"));
					arrayColormap.setColorRange(128, 255, Color.parseColor("#7F796B"), Color.WHITE);

					for (int i = 0; i <= 255; i++)
						m_map1[i] = arrayColormap.getColor((float) brightContrCurve[i] / 255);

					m_map1 = BrightnessContrastAndMap(0, 1, desaturate, m_map1, colorSplit);
				}
			}
			else if (colorName.equals("high contrast"))
			{
				m_map2 = new int[3][];
				m_map2[0] = BrightnessContrastAndMap(0, 1, Curve.QuickCurve(0.18f, 0, 0.36f, 0.53f, 0.54f, 0.78f, 0.83f, 1.0f), colorSplit);
				m_map2[1] = m_map2[2] = m_map2[0];
			}
			else if (colorName.equals("exorcist"))
			{
				String[] colorStops = {"#000000", "#0A266F", "#13378D", "#2BA0B4", "#B7F2F6", "#FFFFFF"};
				int[] positions = {0, 60, 90, 120, 150, 255};
				// Explicit positions make the segments uneven: for example, stops 1 and 2 blend
				// over inputs 60..90.
				m_map1 = GetColorMap(colorStops, positions);			
				m_map1 = BrightnessContrastAndMap(0, 1.4f, desaturate, m_map1, colorSplit);
			}				
			else if (colorName.equals("ultra violet"))
			{
				m_map2 = new int[3][];
				m_map2[0] = BrightnessContrastAndMap(0, 1.4f, Curve.QuickCurve(0.37f, 0.13f, 0.62f, 0.81f), colorSplit);
				m_map2[1] = BrightnessContrastAndMap(0, 1.4f, Curve.QuickCurve(0.3f, 0.14f, 0.65f, 0.74f), colorSplit);
				m_map2[2] = BrightnessContrastAndMap(0, 1.4f, Curve.QuickCurve(0.33f, 0.59f), colorSplit);
			}			
			else if (colorName.equals("fire"))
			{		
				String[] colorStops = {"#000000", "#4A0800", "#AD3800", "#FF8E10", "#FFE794", "#FFFFFF"};
				int[] positions = {0, 60, 90, 120, 150, 255};
				m_map1 = GetColorMap(colorStops, positions);
				m_map1 = BrightnessContrastAndMap(0, 1.4f, desaturate, m_map1, colorSplit);
			}			
			else if (colorName.equals("spectrum"))
			{		
				SpectrumColormap spectrum = new SpectrumColormap();

				{
					m_map1 = new int[256];

					for (int i = 0; i <= 255; i++)
						m_map1[i] = spectrum.getColor((float) i / 256);

					m_map1 = BrightnessContrastAndMap(0, 1.4f, desaturate, m_map1, colorSplit);
				}
			}
			else if (colorName.equals("invert"))
				m_invertMode = 1;
			else if (colorName.equals("xray"))
				m_invertMode = 2;
			else if (colorName.equals("pencil bw") || colorName.equals("pencil wb"))
			{
				// The pencil wb variant selects mode 1 and pencil bw selects mode 2; both use the
				// same edge curve.
				m_sobelMode = colorName.equals("pencil wb") ? 1 : 2;
				m_mapSobel = Curve.QuickCurve(0.3f, 0.15f, 0.5f, 0.9f);
			}
			else if (colorName.equals("boost red"))
				m_boostMode = 1;
			else if (colorName.equals("boost yellow"))
				m_boostMode = 2;
			else if (colorName.equals("boost green"))
				m_boostMode = 3;
			else if (colorName.equals("boost cyan"))
				m_boostMode = 4;
			else if (colorName.equals("boost blue"))
				m_boostMode = 5;
			else if (colorName.equals("boost magenta"))
				m_boostMode = 6;
			else if (brightness != 0 || contrast != 1 || desaturate != 0)
			{
				int[] map = new int[256];

				for (int i = 0; i <= 255; i++)
					map[i] = i;

				m_map2 = new int[3][];
				m_map2[0] = m_map2[1] = m_map2[2] = BrightnessContrastAndMap(brightness, contrast, map);
			}

			// Desaturation for per-channel tables is applied later from m_map2Desaturate, not
			// baked into the tables as it is for m_map1.
			if (m_map2 != null)
				m_map2Desaturate += desaturate;
		}
	}	

	/**
	 * Builds either a mode value for SlideUtil.wrapper (mirror, tilt) or a full m_map3 index remap
	 * for geometric effects. Every map3 entry holds a source pixel index, so applying the effect
	 * becomes one lookup per pixel.
	 */
	private void SetDistort()
	{		
		if (m_filter.P_Effect != null)
		{
			if (m_filter.P_Effect.startsWith("mirror"))
				m_mirrorMode = Integer.parseInt(m_filter.P_Effect.substring(6));
			else if (m_filter.P_Effect.equals("tilt_horizontal"))
				m_tiltShiftMode = 1;
			else if (m_filter.P_Effect.equals("tilt_vertical"))
				m_tiltShiftMode = 2;
			else if (m_filter.P_Effect.equals("tilt_center"))
				m_tiltShiftMode = 3;	
		
			else  if (m_filter.P_Effect.equals("kaleidoscope"))
			{
				KaleidoscopeFilter kaleidoscopeFilter = new KaleidoscopeFilter();
				SetMap3FromTransformFilter(kaleidoscopeFilter);
			}
			else if (m_filter.P_Effect.equals("fisheye"))
			{
				SphereFilter fisheyeFilter = new SphereFilter();
				// The radius is 54% of the shorter side: 259.2 pixels at 640x480.
				fisheyeFilter.setRadius(m_shortestSide * 0.54f);
				// Sphere and pinch are mirror-symmetric about both centre lines, so they use the
				// faster quadrant builder.
				SetMap3FastFromTransformFilter(fisheyeFilter);
			}
			else if (m_filter.P_Effect.equals("pinchin"))
			{
				PinchFilter pinchInFilter = new PinchFilter(0.5f);
				SetMap3FastFromTransformFilter(pinchInFilter);
			}
			else if (m_filter.P_Effect.equals("pinchout"))
			{	
				PinchFilter pinchOutFilter = new PinchFilter(-0.5f);
				SetMap3FastFromTransformFilter(pinchOutFilter);
			}
			else if (m_filter.P_Effect.equals("twirl"))
			{	
				TwirlFilter twirlFilter = new TwirlFilter();				
				SetMap3FromTransformFilter(twirlFilter);
			}
			else if (m_filter.P_Effect.equals("frosted"))
			{	
				MarbleFilter marbleFilter = new MarbleFilter();
				SetMap3FastFromTransformFilter(marbleFilter);
			}
			else if (m_filter.P_Effect.equals("water"))
			{	
				SwimFilter swimFilter = new SwimFilter();
				SetMap3FromTransformFilter(swimFilter);
			}
			else if (m_filter.P_Effect.equals("mosaic"))
			{	
				m_map3 = new int[m_width * m_height];
				// The cell size scales with width and has a minimum of 2. At width 1024 it is 8,
				// so x = 13 falls in the cell starting at 8 and samples column 12.
				int gridSize = Math.max(m_width / 128, 2);
				int halfGridSize = gridSize / 2;

				for (int y = 0; y <= m_height - 1; y++)
				{
					for (int x = 0; x <= m_width - 1; x++)
					{
						int index = SlideUtil.GetPixel(x, y, m_width);
						// Clamped so the sample point of a partial cell at the right or bottom
						// edge stays inside the image.
						int sampleX = Math.min((x / gridSize) * gridSize + halfGridSize, m_width - 1);
						int sampleY = Math.min((y / gridSize) * gridSize + halfGridSize, m_height - 1);
						m_map3[index] = SlideUtil.GetPixel(sampleX, sampleY, m_width);
					}
				}
			}
			else if (m_filter.P_Effect.equals("tiled"))
			{	
				final int gridSize = 4;
				m_map3 = new int[m_width * m_height];
				// Samples every fourth pixel and wraps each quarter of the image, which gives a
				// 4x4 grid of shrunk copies. At width 800, x = 250 becomes (250 % 200) * 4 = 200.
				int adjustX = m_width / 4, adjustY =  m_height / 4;

				for (int y = 0; y <= m_height - 1; y++)
					for (int x = 0; x <= m_width - 1; x++)			
						m_map3[SlideUtil.GetPixel(x, y, m_width)] = SlideUtil.GetPixel((x % adjustX) * gridSize, (y % adjustY) * gridSize, m_width);
			}
			else if (m_filter.P_Effect.equals("offset"))
			{	
				OffsetFilter offsetFilter = new OffsetFilter(220, 150, true);
				SetMap3FromTransformFilter(offsetFilter);
			}			
			else if (m_filter.P_Effect.equals("stretchh"))
			{	
				PinchFilter pinchFilter = new PinchFilter(-1);
				pinchFilter.Init(m_width, m_height);
				m_map3 = new int[m_width * m_height];
				float[] dstPt = new float[3];

				for (int x = 0; x <= m_width - 1; x++)
				{
					// One inverse transform per column, taken on the middle row, is applied to
					// every row, so the stretch is purely horizontal and the same for all rows.
					pinchFilter.transformInverse(x, m_halfHeight, dstPt);

					for (int y = 0; y <= m_height - 1; y++)					
						m_map3[SlideUtil.GetPixel(x, y, m_width)] = SlideUtil.GetPixel((int) dstPt[0], y, m_width);
				}
			}
			else if (m_filter.P_Effect.equals("stretchv"))
			{	
				PinchFilter pinchFilter = new PinchFilter(-1);
				pinchFilter.Init(m_width, m_height);
				m_map3 = new int[m_width * m_height];
				float[] dstPt = new float[3];

				for (int y = 0; y <= m_height - 1; y++)
				{
					// Mirror of stretchh: one transform per row, taken on the middle column, so
					// only y is remapped.
					pinchFilter.transformInverse(m_halfWidth, y, dstPt);

					for (int x = 0; x <= m_width - 1; x++)
						m_map3[SlideUtil.GetPixel(x, y, m_width)] = SlideUtil.GetPixel(x, (int) dstPt[1], m_width);
				}
			}
			else if (m_filter.P_Effect.equals("lighttunnel"))
			{	
				m_map3 = new int[m_width * m_height];
				// At 640x480 the radius is round(201.6) = 202 pixels; pixels inside the circle map
				// to themselves.
				int radius = Math.round(m_shortestSide * 0.42f) ;

				for (int y = 0; y <= m_height - 1; y++)
				{
					for (int x = 0; x <= m_width - 1; x++)
					{
						int index = SlideUtil.GetPixel(x, y, m_width);
						double distance = SlideUtil.GetDistance(x, y, m_halfWidth, m_halfHeight);

						if (distance > radius)
						{	
							// Pixels outside the circle copy the pixel on the circle's rim at the
							// same angle from the centre, which smears the rim outward.
							double theta = Math.atan2(y - m_halfHeight, x - m_halfWidth);
							m_map3[index] = SlideUtil.GetPixel(m_halfWidth + (int) Math.round(radius * Math.cos(theta)), m_halfHeight + (int) Math.round(radius * Math.sin(theta)), m_width);
						}
						else
							m_map3[index] = index;
					}
				}
			}
		}
	}

	/**
	 * Spreads the stops evenly across 0..255 by integer division: four stops give range 85 and
	 * segments 0..85, 85..170 and 170..255. It then samples the ArrayColormap at 256 points scaled
	 * to 0..1, giving one packed colour per index.
	 */
	private int[] GetColorMap(String... colorStops)
	{
		int i, startPt, stopPt;
		ArrayColormap arrayColormap = new ArrayColormap();
		int range = 255 / (colorStops.length - 1);

		for (i = 0; i <= colorStops.length - 2; i++)
		{
			startPt = (i == 0 ? 0 : i * range);
			stopPt = (i == colorStops.length - 1 ? 255 : i * range + range);
			arrayColormap.setColorRange(startPt, stopPt, Color.parseColor(colorStops[i]), Color.parseColor(colorStops[i + 1]));
		}

		int[] map = new int[256];

		for (i = 0; i <= 255; i++)
			map[i] = arrayColormap.getColor((float) i / 255);

		return map;
	}

	/**
	 * Like the varargs version, but each segment spans positions[i]..positions[i+1]. The positions
	 * array must have the same length as the stops array.
	 */
	private int[] GetColorMap(String[] colorStops, int[] positions)
	{
		int i, startPt;
		ArrayColormap arrayColormap = new ArrayColormap();

		for (i = 0; i <= colorStops.length - 2; i++)
		{
			startPt = positions[i];
			arrayColormap.setColorRange(startPt, positions[i + 1], Color.parseColor(colorStops[i]), Color.parseColor(colorStops[i + 1]));
		}

		int[] map = new int[256];

		for (i = 0; i <= 255; i++)
			map[i] = arrayColormap.getColor((float) i / 255);

		return map;
	}

	/**
	 * Adds the user's brightness to the preset's brightness and the user's contrast offset from 1
	 * to the preset's contrast, then desaturates the result. A preset contrast of 1.4 with a user
	 * contrast of 1.2 gives 1.6.
	 */
	private int[] BrightnessContrastAndMap(float brightness, float contrast, int desaturate, int[] map, ColorSplit colorSplit)
	{		
		return Desaturate(desaturate, BrightnessContrastAndMap(brightness + colorSplit.Values[0], contrast + (colorSplit.Values[1] - 1), map));
	}

	/**
	 * Same combining of preset and user values as above, but with no desaturation; used for the
	 * per-channel m_map2 tables.
	 */
	private int[] BrightnessContrastAndMap(float brightness, float contrast, int[] map, ColorSplit colorSplit)
	{		
		return BrightnessContrastAndMap(brightness + colorSplit.Values[0], contrast + (colorSplit.Values[1] - 1), map);
	}

	/**
	 * Builds a new table where each entry reads the input map at an adjusted index. Contrast
	 * scales distance from mid-grey, brightness shifts it by whole levels, and the result is
	 * clamped to 0..255. With contrast 1.4: i = 0 gives -51, which clamps to entry 0; i = 255
	 * gives 306, which clamps to 255; i = 128 stays 128.
	 */
	private int[] BrightnessContrastAndMap(float brightness, float contrast, int[] map)
	{		
		float val;
		int[] newMap = new int[256]; 

		for (int i = 0; i <= 255; i++)
		{
			val = (float) i / 255;
			// Centring on 0.5 before scaling keeps mid-grey fixed while the ends spread apart.
			val = (val - 0.5f) * contrast + 0.5f;		
			val = ImageMath.clamp(val * 255 + brightness, 0, 255);
			newMap[i] = map[Math.round(val)];
		}

		return newMap;
	}

	/**
	 * For each table colour, moves every channel toward the average of R, G and B by degree out of
	 * 255. The input map is left unchanged and a new table is returned.
	 */
	private int[] Desaturate(int degree, int[] map)
	{
		int r, g, b, avg;
		int[] newMap = new int[256]; 

		for (int i = 0; i <= 255; i++)
		{
			r = map[i] >> 16 & 0xFF;
			g = map[i] >> 8 & 0xFF;
			b = map[i] & 0xFF;
			avg = (r + g + b) / 3;
			newMap[i] = GetColor(Interpolate(r, avg, degree), Interpolate(g, avg, degree), Interpolate(b, avg, degree));
		}

		return newMap;
	}

	/**
	 * Scratch field for Interpolate's result, shared by every call on this instance.
	 */
	private int interp;

	/**
	 * Fixed-point blend with weights (255 - alpha2) and alpha2, rounded by adding 128 and shifted
	 * right by 8. For example, 200 and 100 with alpha2 = 120 give (27000 + 12000 + 128) >> 8 =
	 * 152. The result is clamped to 0..255 so GetColor can pack it without masking.
	 */
	private int Interpolate(int color1, int color2, int alpha2)
	{
		interp = (color1 * (255 - alpha2) + color2 * alpha2 + 128) >> 8;
		if (interp < 0) interp = 0;
		if (interp > 255) interp = 255;
		return interp;
	}
	
	/**
	 * Evaluates the filter's inverse transform at every destination pixel and stores the index of
	 * the source pixel it lands on. Coordinates are clamped into the image before the int cast, so
	 * each entry is a valid index even when the transform points outside the image.
	 */
	private void SetMap3FromTransformFilter(TransformFilter transformFilter)
	{
		if (transformFilter != null)
		{
			transformFilter.Init(m_width, m_height);
			m_map3 = new int[m_width * m_height];
			float[] dstPt = new float[3];

			for (int y = 0; y <= m_height - 1; y++)
			{
				for (int x = 0; x <= m_width - 1; x++)
				{
					int index = SlideUtil.GetPixel(x, y, m_width);
					// The third slot of dstPt is not read here.
					transformFilter.transformInverse(x, y, dstPt);

					if (dstPt[0] < 0)
						dstPt[0] = 0;
					else if (dstPt[0] > m_width - 1)
						dstPt[0] = m_width - 1;

					if (dstPt[1] < 0)
						dstPt[1] = 0;
					else if (dstPt[1] > m_height - 1)
						dstPt[1] = m_height - 1;

					m_map3[index] = SlideUtil.GetPixel((int) dstPt[0], (int) dstPt[1], m_width);
				}
			}
		}
	}
	
	/**
	 * Evaluates only the top-left quadrant, centre row and column included, then writes the same
	 * mapping, mirrored, into the other three quadrants. That is about a quarter of the transform
	 * calls, and the map comes out mirror-symmetric about both centre lines, so it suits only
	 * symmetric transforms. At x = 0 the mirrored write also covers column m_width - 1.
	 */
	private void SetMap3FastFromTransformFilter(TransformFilter transformFilter)
	{
		if (transformFilter != null)
		{
			transformFilter.Init(m_width, m_height);
			m_map3 = new int[m_width * m_height];
			float[] dstPt = new float[3];

			for (int y = 0; y <= m_halfHeight; y++)
			{
				for (int x = 0; x <= m_halfWidth; x++)
				{	
					transformFilter.transformInverse(x, y, dstPt);

					if (dstPt[0] < 0)
						dstPt[0] = 0;
					else if (dstPt[0] > m_width - 1)
						dstPt[0] = m_width - 1;

					if (dstPt[1] < 0)
						dstPt[1] = 0;
					else if (dstPt[1] > m_height - 1)
						dstPt[1] = m_height - 1;

					int newX = (int) dstPt[0];
					int newY = (int) dstPt[1]; 

					m_map3[SlideUtil.GetPixel(x, y, m_width)] = SlideUtil.GetPixel(newX, newY, m_width);
					m_map3[SlideUtil.GetPixel(m_width - x - 1, y, m_width)] = SlideUtil.GetPixel(m_width - newX - 1, newY, m_width);
					m_map3[SlideUtil.GetPixel(x, m_height - y - 1, m_width)] = SlideUtil.GetPixel(newX, m_height - newY - 1, m_width);
					m_map3[SlideUtil.GetPixel(m_width - x - 1, m_height - y - 1, m_width)] = SlideUtil.GetPixel(m_width - newX - 1, m_height - newY - 1, m_width);
				}
			}
		}
	}

	/**
	 * Accepts either a preset name or a custom "colour,start,end,adaptive[,max]" string. Any other
	 * non-null value still turns the vignette on, with colour, start, end and adaptive left at 0
	 * from SetFilter. An optional fifth field overrides the 255 default for
	 * m_map4MaxInterpolation.
	 */
	private void SetVignette()
	{		
		if (m_filter.P_Vignette != null)
		{
			m_useMap4 = 1;
					
			// The string is split once for the length test and again to read the values; the
			// custom form is recognised by having at least four fields.
			if (m_filter.P_Vignette.split(",").length >= 4)
			{
				String[] parts = m_filter.P_Vignette.split(",");
				m_map4Color = Color.parseColor(parts[0]);
				m_map4Start = Integer.parseInt(parts[1]);
				m_map4End = Integer.parseInt(parts[2]);
				m_map4Adaptive = Integer.parseInt(parts[3]);
				if (parts.length >= 5) m_map4MaxInterpolation = Integer.parseInt(parts[4]);
			}
			else if (m_filter.P_Vignette.equals("vig heavy"))
			{
				m_map4Color = Color.BLACK;
				m_map4Start = 10;  
				m_map4End = 70;  
				m_map4Adaptive = 50;
			}
			else if (m_filter.P_Vignette.equals("vig light"))
			{
				m_map4Color = Color.BLACK;
				m_map4Start = 30;  
				m_map4End = 90;  
				m_map4Adaptive = 50;
			}
			else if (m_filter.P_Vignette.equals("vig mid"))
			{
				m_map4Color = Color.GRAY;
				m_map4Start = 30;
				m_map4End = 90;
				m_map4Adaptive = 0;
			}		
			else if (m_filter.P_Vignette.equals("vig invert light"))
			{
				m_map4Color = Color.WHITE;
				m_map4Start = 30;
				m_map4End = 90;
				m_map4Adaptive = 50;
			}
			else if (m_filter.P_Vignette.equals("vig invert heavy"))
			{
				m_map4Color = Color.WHITE;
				m_map4Start = 0;
				m_map4End = 60;
				m_map4Adaptive = 50;
			}
			else if (m_filter.P_Vignette.equals("vig spotlight"))
			{
				m_map4Color = Color.BLACK;
				m_map4Start = 35;
				m_map4End = 60;
				m_map4Adaptive = 0;
				// The lower cap (192 instead of 255) limits how far the vignette blends toward
				// black at the edges.
				m_map4MaxInterpolation = 0xC0;
			}
		}
	}

	/**
	 * Sequence: crop (when requested or when the source is immutable), make sure the target is
	 * mutable, set resolution and filter, draw overlays, run per-pixel processing, then draw the
	 * canvas extras. Overlays are drawn before ProcessBytes so the colour and distortion effects
	 * apply to them too. That is also why ProcessBitmap is then called with overlay false.
	 */
	public static Bitmap ProcessPhoto(Context context, Bitmap bitmap, MyFilter filter, boolean forceCrop, boolean recycle)
	{
		FilterProcessor processor = new FilterProcessor();
		// GetRectCrop reads m_filter, so it is set directly here; SetFilter is delayed until the
		// final size is known.
		processor.m_filter = filter;
		Rect rect = processor.GetRectCrop(context, bitmap.getWidth(), bitmap.getHeight(), null);

		// A mutable source is drawn on directly unless a cropped copy is requested
		boolean cropped = forceCrop || !bitmap.isMutable();
		Bitmap croppedBitmap = bitmap;

		if (cropped)
			croppedBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), new Matrix(), true);			

		Bitmap dstBitmap = croppedBitmap;

		// Immutable results are copied as ARGB_8888 because a Canvas can only draw into a mutable
		// bitmap.
		if (!croppedBitmap.isMutable())
			dstBitmap = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
				
		Canvas canvas = new Canvas(dstBitmap);			
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));

		// The source is recycled only after cropping, because otherwise dstBitmap may be the same
		// object as the source.
		if (cropped && recycle)
			bitmap.recycle();

		int bitmapWidth = dstBitmap.getWidth(), bitmapHeight = dstBitmap.getHeight();
		processor.SetResolution(bitmapWidth, bitmapHeight);
		processor.SetFilter(filter);
		
		if (filter.P_Overlay != null)		
			processor.DrawOverlays(context, canvas);

		if (filter.NeedProcessBytes(false))
		{
			int totalWidth = bitmapWidth * bitmapHeight;
			int[] pixels = new int[totalWidth];
			int[] dstPixels = new int[totalWidth];
			dstBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);			
			int retval = processor.ProcessBytes(0, null, pixels, dstPixels, bitmapWidth, bitmapHeight, 0, 0);
			// A return value of 1 makes the code read back the source array instead of dstPixels.
			dstBitmap.setPixels(retval == 1 ? pixels : dstPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		}
		
		processor.ProcessBitmap(context, canvas, new Size(bitmapWidth, bitmapHeight), 0, false, FULL_IMAGE);
		return dstBitmap;
	}

	/**
	 * Runs SlideUtil.wrapper with every effect switched off: zero flags, empty tables and 255 max
	 * interpolation. Width and height come from the arguments instead of an instance.
	 */
	public static int ProcessBytesNoFXStatic(int mode, byte[] dCData, int[] dSrcPixels, int[] dDstPixels, int left, int top, int bitmapOffsetX, int bitmapOffsetY, int width, int height)
	{
		return SlideUtil.wrapper(mode, dCData != null ? dCData : BYTE_ZERO, dSrcPixels != null ? dSrcPixels : INT_ZERO, 
				                       dDstPixels != null ? dDstPixels : INT_ZERO, width, height, left, top, bitmapOffsetX, bitmapOffsetY,							                  
	                                           0, INT_ZERO, 
				                       0, INT_ZERO, INT_ZERO, INT_ZERO,
				                       0, 0, 0, 0, INT_ZERO,  0, 
				                       0, INT_ZERO, 0, 0, 0, 0, 0, 0, 255);
	}

	/**
	 * Instance form of the no-effect call; it uses the resolution set by SetResolution.
	 */
	public int ProcessBytesNoFX(int mode, byte[] dCData, int[] dSrcPixels, int[] dDstPixels, int left, int top, int bitmapOffsetX, int bitmapOffsetY)
	{
		return SlideUtil.wrapper(mode, dCData != null ? dCData : BYTE_ZERO, dSrcPixels != null ? dSrcPixels : INT_ZERO, 
				dDstPixels != null ? dDstPixels : INT_ZERO, m_width, m_height, left, top, bitmapOffsetX, bitmapOffsetY,							                  
	                                   0, INT_ZERO, 
				0, INT_ZERO, INT_ZERO, INT_ZERO,
				0, 0, 0, 0, INT_ZERO,  0, 
				0, INT_ZERO, 0, 0, 0, 0, 0, 0, 255);
	}

	/**
	 * Forwards every table and mode built by SetFilter. m_map2 is passed as three separate channel
	 * arrays, and each missing table is replaced by the shared empty array.
	 */
	public int ProcessBytes(int mode, byte[] dCData, int[] dSrcPixels, int[] dDstPixels, int left, int top, int bitmapOffsetX, int bitmapOffsetY)
	{		
		return SlideUtil.wrapper(mode, dCData != null ? dCData : BYTE_ZERO, dSrcPixels != null ? dSrcPixels : INT_ZERO, 
				                       dDstPixels != null ? dDstPixels : INT_ZERO, m_width, m_height, left, top, bitmapOffsetX, bitmapOffsetY,							                  
	                                           m_useMap1, m_map1 != null ? m_map1 : INT_ZERO, 
				                       m_useMap2, m_map2 != null ? m_map2[0] : INT_ZERO, 
				                       m_map2 != null ? m_map2[1] : INT_ZERO, m_map2 != null ? m_map2[2] : INT_ZERO,
				                       m_map2Desaturate, m_boostMode, m_invertMode, m_sobelMode, m_mapSobel != null ? m_mapSobel : INT_ZERO,  m_mirrorMode, 
				                       m_useMap3, m_map3 != null ? m_map3 : INT_ZERO, m_tiltShiftMode,
				                       m_useMap4, m_map4Color, m_map4Start, m_map4End, m_map4Adaptive, m_map4MaxInterpolation);
	}

	/**
	 * Draws the canvas-level extras in a fixed order, each drawn on top of the last: vignette
	 * (crop mode 1 only), composite, film grain, overlays, frame, date stamp, then black bars
	 * outside the crop. cropMode 1 limits frames and the date stamp to the crop rectangle;
	 * cropMode 0 uses the whole canvas.
	 */
	public void ProcessBitmap(Context context, Canvas canvas, Size canvasSize, int cropMode, boolean overlay, int mode)
	{
		Size canvasRes;

		if (canvasSize == null)
			canvasRes = new Size(m_width, m_height);
		else
			canvasRes = canvasSize;	

		int w = canvasRes.Width, h = canvasRes.Height, w2 = w / 2, h2 = h / 2;
		Rect rectCrop = new Rect(0, 0, w, h);

		if (cropMode == 1)
			rectCrop = GetRectCrop(context, w, h, null);

		final int refPixels = 480 * 640;
		int pixelCount = w * h;
		// Scale factor relative to a 640x480 reference, so grain tiles and frame strokes keep the
		// same look at any size. At 1280x960 it is exactly 2.
		float resRatio = (float) Math.sqrt(pixelCount) / (float) Math.sqrt(refPixels);

		if (cropMode == 1 && m_useMap4 == 1)
		{		
			int[] newPixels = new int[pixelCount];
			int vignetteColor = m_map4Color;

			if (m_useMap1 == 1)
			{
				// The vignette colour is passed through the active colour table, so the tint
				// matches the colour filter: m_map1 is indexed by the colour's average level,
				// m_map2 one channel at a time.
				int grayscale = (((m_map4Color >> 16) & 0xFF) + ((m_map4Color >> 8) & 0xFF) + (m_map4Color & 0xFF)) / 3;
				vignetteColor = m_map1[grayscale];
			}
			else if (m_useMap2 == 1)			
			{
				int red = ((m_map4Color >> 16) & 0xFF), green = ((m_map4Color >> 8) & 0xFF), blue = (m_map4Color & 0xFF);
				vignetteColor = 0xFF000000 | (m_map2[0][red] << 16) |  (m_map2[1][green] << 8) | (m_map2[2][blue]);			
			}

			// Only the top-left w2 x h2 quarter, stride w2, is drawn from newPixels. It is then
			// redrawn mirrored about the canvas centre three times to fill the other quarters.
			SlideUtil.getMap4(newPixels, w, h, vignetteColor, m_map4Start, m_map4End, m_map4Adaptive, m_map4MaxInterpolation);
			canvas.drawBitmap(newPixels, 0, w2, 0, 0, w2, h2, true, null);

			canvas.save();
			canvas.scale(-1, 1, w2, h2);
			canvas.drawBitmap(newPixels, 0, w2, 0, 0, w2, h2, true, null);
			canvas.restore();

			canvas.save();
			canvas.scale(1, -1, w2, h2);
			canvas.drawBitmap(newPixels, 0, w2, 0, 0, w2, h2, true, null);
			canvas.restore();

			canvas.save();
			canvas.scale(-1, -1, w2, h2);
			canvas.drawBitmap(newPixels, 0, w2, 0, 0, w2, h2, true, null);
			canvas.restore();
		}

		if (m_filter.P_Composite != null)
		{
			String[] composite = m_filter.P_Composite.split(":");
			Drawable drawable = SlideUtil.GetForeignDrawable(context, composite[0], composite[1]);

			if (drawable != null)
			{
				// Takes the first two characters of the opacity preference as a percentage: the
				// default "40%" gives 40 * 255 / 100 = 102.
				drawable.setAlpha(Integer.parseInt(SlideUtil.GetPreference(context, "CompositeOpacity", "40%").substring(0, 2)) * 255 / 100);
				drawable.setBounds(new Rect(0, 0, w, h));
				drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				drawable.draw(canvas);
			}
		}

		float alpha = m_filter.GetOtherValue("filmgrain", 0.0f);

		if (alpha > 0 && (mode != MINI_IMAGE && cropMode == 0))
		{		
			Bitmap bitmap = SlideUtil.GetBitmap(context, "film_grain", Bitmap.Config.RGB_565);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * resRatio), (int) (bitmap.getHeight() * resRatio), true);
			Paint paint = new Paint();
			paint.setShader(new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			// The colour matrix keeps RGB unchanged and sets output alpha to the constant alpha
			// (offset column, 0..255 scale), so the grain tiles at a fixed opacity.
			paint.setColorFilter(new ColorMatrixColorFilter(new float[]{1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, alpha}));			
			canvas.drawPaint(paint);
			scaledBitmap.recycle();
		}

		if (overlay)
			DrawOverlays(context, canvas);

		// When a collage is active in crop mode 1, the frame is left out.
		if (m_filter.P_Frame != null && (cropMode != 1 || m_filter.P_Collage == null))
		{
			int color = SlideUtil.GetPreferenceColorFrame(context);

			if (m_filter.P_Frame.equals("thin white") || m_filter.P_Frame.equals("thick white") || m_filter.P_Frame.equals("rounded white") || m_filter.P_Frame.equals("lens white") || m_filter.P_Frame.equals("thin black") || m_filter.P_Frame.equals("thick black") || m_filter.P_Frame.equals("rounded black") || m_filter.P_Frame.equals("lens black"))
			{
				// At 640x480 a thin border is 554 / 62 = 8 pixels and a thick one 554 / 34 = 16.
				int borderWidth = GetFrameBorderWidth(rectCrop.width(), rectCrop.height());
				Path path = new Path();
				// EVEN_ODD fills only the space between the outer rectangle (crop grown by the
				// border) and the inner one (crop shrunk by it). The ring is twice the border wide
				// and straddles the crop edge.
				path.setFillType(Path.FillType.EVEN_ODD);
				path.addRect(rectCrop.left - borderWidth, rectCrop.top - borderWidth, rectCrop.right + borderWidth, rectCrop.bottom + borderWidth, Path.Direction.CW);

				if (m_filter.P_Frame.startsWith("thin") || m_filter.P_Frame.startsWith("thick"))				
					path.addRoundRect(new RectF(rectCrop.left + borderWidth, rectCrop.top + borderWidth, rectCrop.right - borderWidth, rectCrop.bottom - borderWidth), 0, 0, Path.Direction.CW);
				else if (m_filter.P_Frame.startsWith("rounded") || m_filter.P_Frame.startsWith("lens"))
					path.addRoundRect(new RectF(rectCrop.left + borderWidth, rectCrop.top + borderWidth, rectCrop.right - borderWidth, rectCrop.bottom - borderWidth), borderWidth * 2.5f, borderWidth * 2.5f, Path.Direction.CW);				

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(color);

				// The trailing space means only the lens variants match, and they get a soft
				// blurred edge.
				if (m_filter.P_Frame.startsWith("lens "))
					paint.setMaskFilter(new BlurMaskFilter(borderWidth * 0.4f, BlurMaskFilter.Blur.NORMAL));

				canvas.drawPath(path, paint);
			}
			else if (m_filter.P_Frame.startsWith("grungy "))			
			{
				Hashtable<Integer,Drawable> dr = new Hashtable<Integer,Drawable>();

				int count = 1;

				if (mode != MINI_IMAGE)
					count = 3;

				// Tile drawables are keyed 1..count, so the random pick below adds 1 to a 0-based
				// random number.
				for (int i = 1; i <= count; i++)
					dr.put(i, SlideUtil.GetDrawable(context, "grungy_" + i));

				int paddingPath = 3;
				float scaleScreen = 0.4f * resRatio;
				canvas.save();
				int widthDrawable, heightDrawable;

				// Each pass tiles one edge, then rotates the canvas 90 degrees and shifts it by
				// that edge's length, so the next pass runs along the next side. The save and
				// restore around the loop undo the accumulated rotation.
				for (int pathNumber = 1; pathNumber <= 4; pathNumber++)
				{
					Drawable drawable;
					float scaledTempPadding = (paddingPath * resRatio);
					int widthOrHeight = (pathNumber == 1 || pathNumber == 3 ? w : h);
					int start = (pathNumber == 1 || pathNumber == 3 ? rectCrop.left : rectCrop.top);
					int end = (pathNumber == 1 || pathNumber == 3 ? rectCrop.right : rectCrop.bottom);
					int y = (pathNumber == 1 || pathNumber == 3 ? rectCrop.top : rectCrop.left);

					// widthDrawable is assigned in the body before the step expression reads it.
					// Each step overlaps the previous tile by the scaled padding so no gaps show.
					for (int current = start; current < end; current +=  (widthDrawable - scaledTempPadding))
					{							
						drawable = dr.get(SlideUtil.GetRandomInt(dr.size()) + 1);							
						widthDrawable = (int) (drawable.getIntrinsicWidth() * scaleScreen);
						heightDrawable = (int) (drawable.getIntrinsicHeight() * scaleScreen);				
						drawable.setBounds(current, y, current + widthDrawable, y + heightDrawable);					
						drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);					
						int flip = SlideUtil.GetRandomInt(2);
						canvas.save();
						canvas.scale(flip == 1 ? -1 : 1, 1, widthDrawable / 2 + current, heightDrawable / 2 + y);					
						drawable.draw(canvas);
						canvas.restore();
					}

					canvas.rotate(90);
					canvas.translate(0, -widthOrHeight);
				}

				canvas.restore();
			}
			else if (m_filter.P_Frame.equals("filmreel"))
			{
				Drawable drawable = SlideUtil.GetDrawable(context, "filmreel");				
				// The strip height is one 7.2th of the canvas height: h = 720 gives 100 pixels,
				// and the width keeps the drawable's aspect ratio.
				float widthDrawable, heightDrawable = h / 7.2f;
				widthDrawable = (heightDrawable * drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
				float nudgeX, nudgeY, scaledSep = heightDrawable * 0.15f;
				int flip;

				for (int pathNumber = 0; pathNumber <= 1; pathNumber++)
				{
					for (int current = rectCrop.left; current < rectCrop.right; current +=  widthDrawable)
					{							
						nudgeX = current;
						// Strip 0 sits just below the top edge and strip 1 just above the bottom,
						// each inset by 15% of the strip height.
						nudgeY = (int) (pathNumber == 0 ? rectCrop.top + scaledSep : rectCrop.bottom - heightDrawable - scaledSep);				
						drawable.setBounds((int) nudgeX, (int) nudgeY, (int) nudgeX + (int) widthDrawable, (int) nudgeY + (int) heightDrawable);					
						flip = SlideUtil.GetRandomInt(2);
						canvas.save();
						canvas.scale(flip == 1 ? -1 : 1, 1, widthDrawable / 2 + nudgeX, heightDrawable / 2 + nudgeY);					
						drawable.draw(canvas);
						canvas.restore();
					}
				}

				// Draw the numbers on the film reel

				Paint paint = new Paint();
				paint.setColor(Color.parseColor("#90d1cea3"));
				paint.setTextSize(heightDrawable * 0.35f);
				paint.setAntiAlias(true);

				int randNum = SlideUtil.GetRandomInt(20) + 15;	// 15 to 34	
				Rect rectTop = new Rect(rectCrop.left, rectCrop.top, rectCrop.right, rectCrop.top + (int) (heightDrawable * 0.23f));
				Rect rectBottom = new Rect(rectCrop.left, rectCrop.bottom - (int) (heightDrawable * 0.24f), rectCrop.right, rectCrop.bottom);
				SlideUtil.DrawText(canvas, paint, randNum + "", rectTop, Gravity.CENTER, Gravity.BOTTOM, 0);
				SlideUtil.DrawText(canvas, paint, randNum + "", rectBottom, Gravity.CENTER, Gravity.TOP, 0);

				// The side labels and frame-number arrows are drawn only when the canvas is wider
				// than 0.6 of its height.
				if (w / (float) h > 0.6f)
				{							
					SlideUtil.DrawText(canvas, paint, "CAMZOOMFX", rectTop, Gravity.LEFT, Gravity.BOTTOM, 0.1f);
					SlideUtil.DrawText(canvas, paint, "FILMWORKS", rectTop, Gravity.RIGHT, Gravity.BOTTOM, 0.1f);
					// DrawText returns an x position, which then serves as the anchor for the
					// arrow drawn beside each bottom label.
					int x1 = SlideUtil.DrawText(canvas, paint, (randNum - 1) + "A", rectBottom, Gravity.LEFT, Gravity.TOP, -0.8f), x2 = SlideUtil.DrawText(canvas, paint, randNum + "A", rectBottom, Gravity.RIGHT, Gravity.TOP, -0.1f);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2 * resRatio);
					int[] arrX = new int[] {x1, x2};

					for (int x : arrX)
					{
						Rect rTriangle = new Rect(x - (int) (heightDrawable * 0.4f), rectBottom.top + (int) (heightDrawable * 0.02f), x - (int) (heightDrawable * 0.14f), rectBottom.top + (int) (heightDrawable * 0.22f));
						DrawTriangle(canvas, paint, rTriangle);
					}
				}
			}
			else if (m_filter.P_Frame.equals("polaroid"))
			{
				// All margins scale with the square root of the crop area: 5% on three sides and
				// 19% at the bottom, leaving a wider lower strip.
				float side = (float) (Math.sqrt(rectCrop.width() * rectCrop.height())) , scaledPadding = side * 0.05f;
				RectF innerRect = new RectF(rectCrop.left + scaledPadding, rectCrop.top + scaledPadding, rectCrop.right - scaledPadding, rectCrop.bottom - side * 0.19f);
				Path path = new Path();
				// INVERSE_WINDING fills everything outside the inner rectangle, so the shadow
				// layer falls on the border around the photo.
				path.setFillType(Path.FillType.INVERSE_WINDING);
				path.addRoundRect(innerRect, 0, 0, Path.Direction.CW);
				Paint paint = new Paint();
				paint.setShadowLayer(scaledPadding * 0.5f, 0, 0, Color.parseColor("#55222222"));	
				canvas.drawPath(path, paint);

				Drawable drawableLeft = SlideUtil.GetDrawable(context, "polaroid_left");
				drawableLeft.setBounds(rectCrop.left, rectCrop.top, (int) innerRect.left, rectCrop.bottom);				
				drawableLeft.draw(canvas);

				Drawable drawableRight = SlideUtil.GetDrawable(context, "polaroid_right");
				drawableRight.setBounds((int) innerRect.right, rectCrop.top, rectCrop.right, rectCrop.bottom);				
				drawableRight.draw(canvas);

				Drawable drawableTop = SlideUtil.GetDrawable(context, "polaroid_top");
				drawableTop.setBounds((int) innerRect.left, rectCrop.top, (int) innerRect.right, (int) innerRect.top);				
				drawableTop.draw(canvas);

				Drawable drawableBottom = SlideUtil.GetDrawable(context, "polaroid_bottom");
				drawableBottom.setBounds((int) innerRect.left, (int) innerRect.bottom, (int) innerRect.right, rectCrop.bottom);				
				drawableBottom.draw(canvas);
			}
			else
			{
				// Any other frame value is a "pack:name" reference that is loaded at the crop
				// size. Portrait crops rotate it 90 degrees before it is stretched into the crop
				// rectangle.
				String[] frame = m_filter.P_Frame.split(":");
				Bitmap bitmapFrame = SlideUtil.GetForeignBitmap(context, frame[0], frame[1], rectCrop.width(), rectCrop.height(), Bitmap.Config.ARGB_8888, false, false);

				if (bitmapFrame != null)
				{			
					if (rectCrop.height() > rectCrop.width())					
					{
						Matrix mtx = new Matrix();
						mtx.postRotate(90);
						bitmapFrame = Bitmap.createBitmap(bitmapFrame, 0, 0, bitmapFrame.getWidth(), bitmapFrame.getHeight(), mtx, true);
					}

					canvas.drawBitmap(bitmapFrame, new Rect(0, 0, bitmapFrame.getWidth(), bitmapFrame.getHeight()), rectCrop, null);
					bitmapFrame.recycle();
				}
			}
		}		

		if (m_filter.GetOtherValue("datestamp", null) != null)		
		{
			// The text band is the bottom 19% of the crop's square-root side, the same depth as
			// the polaroid's bottom strip.
			float side = (float) (Math.sqrt(rectCrop.width() * rectCrop.height()));
			float fontSize = side * 0.05f;
			Paint paint = new Paint();
			paint.setTextSize(fontSize);
			paint.setAntiAlias(true);
			paint.setColor(Color.parseColor("#bb686877"));
			Rect rDate = new Rect(rectCrop.left, rectCrop.bottom - (int) (side * 0.19f), rectCrop.right, rectCrop.bottom);					
			SlideUtil.DrawText(canvas, paint, new SimpleDateFormat("dd MMM yyyy  HH:mm").format(System.currentTimeMillis()), rDate, Gravity.CENTER, Gravity.CENTER, 0);
		}

		if (cropMode == 1)
		{
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);

			// Only one axis is masked: horizontal bars when the crop is inset vertically,
			// otherwise vertical bars when it is inset horizontally.
			if (rectCrop.top > 0)
			{
				canvas.drawRect(new Rect(0, 0, w, rectCrop.top), paint);
				canvas.drawRect(new Rect(0, rectCrop.bottom, w, h), paint);
			}
			else if (rectCrop.left > 0)
			{
				canvas.drawRect(new Rect(0, 0, rectCrop.left, h), paint);
				canvas.drawRect(new Rect(rectCrop.right, 0, w, h), paint);
			}
		}
	}

	/**
	 * Right-pointing triangle: from the top-left corner to the middle of the right edge, down to
	 * the bottom-left corner, and back up.
	 */
	private void DrawTriangle(Canvas canvas, Paint paint, Rect r)
	{
		Path path = new Path();
		path.moveTo(r.left, r.top);
		path.lineTo(r.right, (r.top + r.bottom) / 2);
		path.lineTo(r.left, r.bottom);
		path.lineTo(r.left, r.top);		
		canvas.drawPath(path, paint);
	}

	public void DrawOverlays(Context context, Canvas canvas)
	{
		if (m_filter.P_Overlay != null)
		{		
			// Overlays are separated by U+FFFD. Each has six backtick-separated fields: disk
			// location (pack:name), x, y, scale, rotation and type. Fewer fields throw
			// ArrayIndexOutOfBoundsException.
			for (String overlay : m_filter.P_Overlay.split("\uFFFD"))
			{
				String[] parts = overlay.split("`");
				String diskLocation = parts[0];
				float x = Float.parseFloat(parts[1]);
				float y = Float.parseFloat(parts[2]);
				float scale = Float.parseFloat(parts[3]);
				float rotation = Float.parseFloat(parts[4]);
				String type = parts[5];

				MyOverlay myOverlay = new MyOverlay(context, diskLocation, new PointF(x, y), scale, rotation, type);
				myOverlay.RectFull = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
				myOverlay.DrawOverlay(canvas);
				// Each overlay's bitmap is recycled right after drawing, so a MyOverlay is good
				// for only one draw.
				myOverlay.BmpObject.recycle();
				myOverlay.BmpObject = null;
			}
		}
	}

	/**
	 * Priority for the ratio: a "pack:name" frame supplies its drawable's size; otherwise P_Crop
	 * is parsed. m_flipRatio may then swap it, and an image whose EXIF says it needs rotating gets
	 * swapped canvas dimensions. With no ratio, the full rectangle is returned unchanged.
	 */
	public Rect GetRectCrop(Context context, int w, int h, String path)
	{
		Size ratio = null;

		if (m_filter.P_Frame != null)
		{
			String[] frameSizeParts = m_filter.P_Frame.split(":");

			if (frameSizeParts.length >= 2)			
				ratio = SlideUtil.GetForeignDrawableSize(context, frameSizeParts[0], frameSizeParts[1]);			
		}

		if (ratio == null && m_filter.P_Crop != null)
			ratio = GetSizeRatio(m_filter.P_Crop);

		if (ratio != null && m_flipRatio)
			ratio = new Size(ratio.Height, ratio.Width);

		Rect rectFull = new Rect(0, 0, w, h);

		if (path != null && SlideUtil.ExifNeedsRotate(path))		
			rectFull = new Rect(0, 0, h, w);
		
		if (ratio != null)
			return SlideUtil.CenterRect(ratio, rectFull);
		
		return rectFull;
	}

	/**
	 * Lower-cases first, so "16X9" and "16x9" both give Size(16, 9). "instant" and "square" split
	 * into a single part and reach the named checks. Any other single-part value returns null.
	 * Non-numeric parts around an "x" make parseInt throw.
	 */
	public Size GetSizeRatio(String ratio)
	{
		ratio = ratio.toLowerCase();
		String[] parts = ratio.split("x");

		if (parts.length == 2)
			return new Size(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		else if (ratio.equals("instant"))
			return new Size(396, 480);
		else if (ratio.equals("square"))
			return new Size(8, 8);

		return null;
	}

	/**
	 * Border width is the square root of the area divided by 34 for "thick" frames and 62 for all
	 * others. It is 0 when there is no frame.
	 */
	public int GetFrameBorderWidth(int w, int h)
	{
		if (m_filter.P_Frame != null)
		{
			boolean thick = m_filter.P_Frame.startsWith("thick");
			return (int) (Math.sqrt(w * h) / (thick ? 34 : 62));
		}

		return 0;
	}

	/**
	 * Packs an opaque ARGB colour without masking, so each argument must already be in 0..255, as
	 * Interpolate guarantees.
	 */
	private int GetColor(int r, int g, int b)
	{
		return 0xFF000000 | (r << 16) | ( g << 8) | b;
	}
}
