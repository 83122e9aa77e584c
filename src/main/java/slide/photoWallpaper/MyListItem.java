package slide.photoWallpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base for rows fed to ListItemAdapter. Each subclass creates its view, binds data into a new
 * or recycled view, and reports its view type.
 */
abstract class MyListItem
{
    public Object Tag;

    abstract View CreateView(Context context, ViewGroup parent);
    abstract void SetViewContent(Context context, View view);
    abstract int GetItemViewType();
}
