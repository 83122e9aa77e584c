/*
 * Abstract base for bitmap filters: subclasses implement filter on a source and a scratch bitmap,
 * with public size and name fields.
 */
package slide.fx;

import android.graphics.Bitmap;
import android.graphics.Point;

public abstract class AbstractFilter  {
	
	public float Height;
	public float MaxDistance;
	public Point OverrideSize;
	public float Width;
	public String Filter;
	
	public AbstractFilter() { }
	public AbstractFilter(String filter) { Filter = filter; }
	
	abstract Bitmap filter(Bitmap src, Bitmap scratchPad);
}
