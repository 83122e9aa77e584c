/*
 * Feeds a ListView from a list of MyListItem rows by handing view creation, binding and view type
 * to each item. On a fresh view it calls CreateView and then SetViewContent; on a recycled view it
 * only rebinds.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class ListItemAdapter extends BaseAdapter
{
    private Context m_context;
    private ArrayList <MyListItem> m_listItems;

    public ListItemAdapter(Context context, ArrayList <MyListItem> listItems)
    {
        m_context = context;
        m_listItems = listItems;
    }

    public int getCount()
    {
        return m_listItems.size();
    }

    public Object getItem(int position)
    {
        // Returns the position itself rather than the MyListItem, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return m_listItems.get(position).GetItemViewType();
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types match the values the shown items report: 0 for MyLabel and 1 for MyListButton.
        // A type of 2 or more would be outside the range the ListView accepts.
        return 2;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup)
    {
        MyListItem item = m_listItems.get(position);
        // The ListView recycles only views of the same type, so a view handed back here always
        // came from the same kind of item.
        if (view == null)
        {
            View newView = item.CreateView(m_context, viewGroup);
            item.SetViewContent(m_context, newView);
            return newView;
        }

        item.SetViewContent(m_context, view);
        return view;
    }
    
}
