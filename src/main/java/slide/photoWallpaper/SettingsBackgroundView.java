/*
 * Paints its whole area one opaque dark color under its children; setWillNotDraw(false) is needed
 * because RelativeLayout otherwise skips onDraw.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class SettingsBackgroundView extends RelativeLayout
{

	public SettingsBackgroundView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		try
		{
			// Draw background over the entire canvas
			canvas.drawColor(0xFF121314);
		}
		catch (Exception e)
		{
		}
	}
}
