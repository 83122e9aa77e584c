package slide.photoWallpaper;

import android.graphics.Bitmap;

/**
 * A photo and where it is drawn: X, Y are offsets from the centre of the wide bitmap.
 */
public class DrwPhoto
{
	public Bitmap BmpPhoto;
	public float X, Y, Scale, Rotate;
	public float Alpha = 255;
}
