/*
 * Uses the same dark fill as SettingsBackgroundView, then two 2-pixel vertical strips at the left
 * edge, translucent black then translucent white, running Globals.Height tall.
 * setWillNotDraw(false) makes RelativeLayout call onDraw.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class ShareBackgroundView extends RelativeLayout
{

	public ShareBackgroundView(Context context, AttributeSet attrs)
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

			Rect clipRect = new Rect(0, 0, 2, Globals.Height);
			canvas.drawRect(clipRect, SlideUtil.GetPaint(0x40000000));

			clipRect = new Rect(2, 0, 4, Globals.Height);
			canvas.drawRect(clipRect, SlideUtil.GetPaint(0x20FFFFFF));
		}
		catch (Exception e)
		{
		}
	}
}
