package slide.photoWallpaper;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.util.HashMap;

/**
 * App-wide state. SetDimensions fills the screen values; SlideUtil.InitSettingsApp fills the
 * typefaces and the shared drawables.
 */
public class Globals
{
	public static int Width, Height, DimensionSmall, ToolbarTopHeight;
	public static boolean IsPortrait;
	public static android.util.DisplayMetrics DisplayMetrics = Resources.getSystem().getDisplayMetrics();

	public static Typeface[] Typefaces;
	public static HashMap<Integer, Drawable> StaticDrawables = new HashMap<Integer, Drawable>();

	// Screenshots go to AppFolder; the hidden thumbs folder keeps the media scanner away.
	public static String AppFolder = Environment.getExternalStorageDirectory() + "/PhotoSlideshow";
	public static String ThumbsFolder = AppFolder + "/.thumbs";
	public static String ThumbsMappingPath = ThumbsFolder + "/mapping.dat";
	// Same value as the "all_photos" choice of PhotoSelectionActivity, the default photo_selection.
	public static String DefaultFolders = "" + Environment.getExternalStorageDirectory();

	public static boolean HasUnlockedFull = false;
	public static boolean IsAndroidMarket = true;
	public static boolean IsAmazonMarket = false;
	public static final String SKU_PREMIUM = "premium";
	public static final String SKU_XMAS_LEGACY = "xmas_pack";

	public static void SetDimensions(Activity activity)
	{
		DisplayMetrics = activity.getResources().getDisplayMetrics();
		Width = DisplayMetrics.widthPixels;
		Height = DisplayMetrics.heightPixels;
		IsPortrait = Width < Height;
		DimensionSmall = Math.min(Width, Height);
		ToolbarTopHeight = SlideUtil.DPtoPX(50); // the toolbar layouts are 50dp high
	}
}
