/*
 * Pairs one bitmap with its layout rectangle. Draw paints the bitmap at the rectangle's top-left
 * and a frame around the rectangle, and skips null or recycled bitmaps.
 */
package slide.photoWallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

class MyPhoto
{
	public Bitmap	m_bitmap;
	public RectF	Rect;
	
	// constructor
  	public MyPhoto(RectF rect_, Bitmap bitmap_)
  	{
  		Rect = rect_;
  		m_bitmap = bitmap_;
  	}
  	
  	public boolean Draw(Canvas canvas_)
  	{
  		try
  		{
			if (m_bitmap != null && !m_bitmap.isRecycled())
			{
				canvas_.drawBitmap(m_bitmap, Rect.left, Rect.top, null);
				SlideUtil.DrawFrame(canvas_, 0, (int)Rect.left, (int)Rect.top, (int)Rect.right, (int)Rect.bottom, 255);
			}
  		}
		catch (Exception ex) {}
  		// Always returns false, whether or not anything was drawn.
  		return false;
  	}
}
