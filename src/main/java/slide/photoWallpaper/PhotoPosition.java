/*
 * Pairs a photo number with a rectangle, both held as public fields.
 */
package slide.photoWallpaper;

import android.graphics.Rect;

class PhotoPosition {
	public PhotoPosition(int photoNo, Rect rect)
	{
		PhotoNo = photoNo;
		Rect = rect;
	}
	public Rect Rect;
	public int PhotoNo;
}
