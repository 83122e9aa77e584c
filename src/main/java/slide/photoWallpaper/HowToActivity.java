/*
 * Has no layout of its own: it opens the system live-wallpaper screen and then finishes at once.
 * On Jelly Bean and later it requests the change-live-wallpaper screen with this app's
 * SlideShowWallpaper service preselected. On older versions it opens the general chooser and shows
 * a toast with how-to text. Any exception replaces this with an error toast.
 */
package slide.photoWallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class HowToActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        try {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    	        Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
    			intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName("slide.photoWallpaper", "slide.photoWallpaper.SlideShowWallpaper"));
    			startActivity(intent);
    		} else {
    			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
    			String instructions = getResources().getString(R.string.how_to);
    			Toast.makeText(this, instructions, Toast.LENGTH_LONG).show();
    		}
        }
        catch (Exception ex) {
			String instructions = getResources().getString(R.string.how_to_error);
			Toast.makeText(this, instructions, Toast.LENGTH_LONG).show();
		}
        // Runs after both the success path and the error path.
        finish();
    }
	
}
