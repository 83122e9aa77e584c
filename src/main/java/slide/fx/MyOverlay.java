/*
 * Places a bitmap on a target rectangle at a position given as fractions of RectFull, with a scale
 * and a rotation. The context constructor loads the bitmap and, through SlideUtil.getImageInfo, an
 * 8x8 opacity grid and the anchor point CenterPercent; callers then set RectFull before locating
 * or drawing. Center and bounds are cached, and ResetLocation clears them when position or scale
 * change. GetPOverlay writes the settings as backtick-separated text.
 */
package slide.fx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import slide.photoWallpaper.SlideUtil;

class MyOverlay
{
	private String m_diskLocation;
	private float m_scale;
	public Bitmap BmpObject;
	public PointF LocationPercent;
	public PointF CenterPercent;
	public float Rotation;
	public String Type;
	public RectF RectFull;
	private PointF m_ptObjectCenter;
	private RectF m_rectObject;
	private int[] m_imageInfo;
	
	/**
	 * Loads no bitmap, so BmpObject, CenterPercent and Type stay null; Rotate builds its copies
	 * this way.
	 */
	public MyOverlay(String diskLocation, PointF locationPercent, float scale, float rotation)
	{
		m_diskLocation = diskLocation;
		LocationPercent = locationPercent;
		m_scale = scale;
		Rotation = rotation;
	}
	
	public MyOverlay(Context context, String diskLocation, PointF locationPercent, float scale, float rotation, String type)
	{
		m_diskLocation = diskLocation;
		// diskLocation needs at least one ":", or reading tokens[1] throws.
		String[] tokens = m_diskLocation.split(":"); 
		BmpObject = SlideUtil.GetForeignBitmap(context, tokens[0], tokens[1], -1, -1, Bitmap.Config.ARGB_8888, false, true);
		LocationPercent = locationPercent;
		m_scale = scale;
		Rotation = rotation;
		Type = type;
		CheckImageInfo();
	}
	
	public void LocationOffset(float xOffset, float yOffset)
	{
        LocationPercent.offset(xOffset, yOffset);
        // Clamps to 0.05..0.95, e.g. x 0.9 moved by 0.1 becomes 0.95; the PointF passed in is
        // changed in place first.
        LocationPercent = new PointF(ImageMath.clamp(LocationPercent.x, 0.05f, 0.95f), ImageMath.clamp(LocationPercent.y, 0.05f, 0.95f));
        ResetLocation();
	}
	
	public float GetScale()
	{
		return m_scale;
	}
	
	public float GetScaleAdj()
	{
		// Relative to a 450-pixel reference: a 900x900 RectFull doubles the scale, so 0.5 becomes
		// 1.0.
		return m_scale * ((float)Math.sqrt(RectFull.width() * RectFull.height()) / 450f);
	}
	
	public void SetScale(float scale)
	{
		m_scale = scale;
		ResetLocation();
	}
	
	public void ResetLocation()
	{
		m_ptObjectCenter = null;
		m_rectObject = null;
	}
	
	public PointF GetLocationCenter()
	{
		if (m_ptObjectCenter == null) CalculateLocation();
		return m_ptObjectCenter;
	}
	
	public RectF GetRectObject()
	{
		if (m_rectObject == null) CalculateLocation();
		return m_rectObject;
	}
	
    private void CalculateLocation()
    {
    	// E.g. RectFull 0,0 to 1000,500 with location 0.5, 0.2 gives center 500, 100.
    	m_ptObjectCenter = new PointF(RectFull.left + RectFull.width() * LocationPercent.x, RectFull.top + RectFull.height() * LocationPercent.y);
    	float scaleObject = GetScaleAdj();
		SizeF sizeObject = new SizeF(BmpObject.getWidth() * scaleObject, BmpObject.getHeight() * scaleObject);
		// The rect ignores Rotation, so it bounds the unrotated image.
		m_rectObject = new RectF(m_ptObjectCenter.x - sizeObject.Width * CenterPercent.x, m_ptObjectCenter.y - sizeObject.Height * CenterPercent.y, m_ptObjectCenter.x + sizeObject.Width * (1 - CenterPercent.x), m_ptObjectCenter.y + sizeObject.Height * (1 - CenterPercent.y));
    }
    
    // looks up the opacity flag of the 8x8 grid cell containing the given point
    public boolean TestOpaque(float xPercent, float yPercent)
    {
    	// Out-of-range fractions clamp to the edge cells: 1.0 maps to cell 7 and negatives map to
    	// 0.
    	int x = ImageMath.clamp((int)(xPercent * 8), 0, 7);
    	int y = ImageMath.clamp((int)(yPercent * 8), 0, 7);
    	return m_imageInfo[x + y * 8] == 1;
    }
    
    private void CheckImageInfo()
    {
    	if (m_imageInfo == null) 
    	{
			int w = BmpObject.getWidth();
			int h = BmpObject.getHeight();
			// 64 grid cells followed by the center x and y
			m_imageInfo = new int[66];
			int[] data = new int[w * h];
			BmpObject.getPixels(data, 0, w, 0, 0, w, h);
			SlideUtil.getImageInfo(w, h, data, m_imageInfo); 
			// The anchor is stored in pixels and divided by width and height to get fractions.
			CenterPercent = new PointF((float)m_imageInfo[64] / (float)w, (float)m_imageInfo[65] / (float)h);
    	}
    }
    
    public void DrawOverlay(Canvas canvas)
    {
    	SlideUtil.SetBitmapDensity(BmpObject, SlideUtil.GetCanvasDensity(canvas));
    	PointF center = GetLocationCenter();
    	float zoom = GetScaleAdj();
    	// Canvas transforms apply in reverse to the drawing: the translate shifts the anchor pixel
    	// onto center, then scale and rotate pivot there; restore undoes them all.
    	canvas.save();
    	canvas.rotate(Rotation, center.x, center.y);
    	canvas.scale(zoom, zoom, center.x, center.y);
    	canvas.translate(-CenterPercent.x * BmpObject.getWidth(), -CenterPercent.y * BmpObject.getHeight());
    	canvas.drawBitmap(BmpObject, center.x, center.y, null);
    	canvas.restore();
    }
    
    public MyOverlay Rotate(float rotation)
    {
    	// The copy shares this LocationPercent object until a quarter turn replaces it.
    	MyOverlay overlay = new MyOverlay(m_diskLocation, LocationPercent, m_scale, Rotation);
        overlay.Rotation += rotation;
        while (rotation < 0) rotation += 360;
        while (rotation >= 360) rotation -= 360;
        // One quarter turn per started 90 degrees after wrapping into 0..360: 90 gives one step,
        // 100 gives two and -90 gives three; each step maps x, y to 1 - y, x.
        for (int i = 0; i < rotation; i += 90)
        {
            overlay.LocationPercent = new PointF(1 - overlay.LocationPercent.y, overlay.LocationPercent.x);
        }
        return overlay;
    }
    
    public String GetPOverlay()
    {
    	return m_diskLocation + "`" + LocationPercent.x + "`" + LocationPercent.y + "`" + m_scale + "`" + Rotation + "`" + Type;
    }

}
