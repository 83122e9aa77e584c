package slide.photoWallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Ad service stand-in: this build has no ad service, so LoadAd and UnloadAd show no ad and leave
 * the ad area empty. ShowMoreApps opens the market search for this publisher's apps.
 */
class AdManager
{
	public static final String PUBLISHER = "Slide Photo Apps";

	public static void LoadAd(Activity activity, int layoutId)
	{
	}

	public static void UnloadAd(Activity activity, int layoutId)
	{
	}

	public static void ShowMoreApps(Activity activity)
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(PUBLISHER))));
		}
		catch (ActivityNotFoundException e)
		{
			// No market app on this device
		}
	}
}
