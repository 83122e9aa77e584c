/*
 * A tappable list row, reporting view type 1, that inflates the list_item layout. On each bind it
 * sets an optional icon, the label, a "new" marker for pack rows and a ListDrawable background
 * built from the position flags. The constructors fill different subsets of fields; anything left
 * unset stays null or false, which hides the icon, the arrow and the edge lines.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import slide.store.PackManager;

class MyListButton extends MyListItem
{
    public String ID;
    public String Text;
    public boolean IsTop, IsBottom, ShowArrow, IsSelected;
    public Drawable DrwIcon;

    public MyListButton(String text, Drawable drawable)
    {
        Text = text;
        DrwIcon = drawable;
    }

    public MyListButton(String id, String text)
    {
        ID = id;
        Text = text;
    }

    public MyListButton(String text, boolean isTop, boolean isBottom, Drawable drawable)
    {
        Text = text;
        IsTop = isTop;
        IsBottom = isBottom;
        DrwIcon = drawable;
    }

    public MyListButton(String id, String text, boolean isTop, boolean isBottom, boolean showArrow)
    {
        ID = id;
        Text = text;
        IsTop = isTop;
        IsBottom = isBottom;
        ShowArrow = showArrow;
    }

    View CreateView(Context context, ViewGroup parent)
    {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item, parent, false);
    }

    void SetViewContent(Context context, View view)
    {
        ImageView imgIcon = (ImageView) view.findViewById(R.id.m_ivIcon);
        // A recycled row can keep an earlier row's drawable here, but that drawable is hidden by
        // GONE whenever this item has no icon.
        if (DrwIcon != null)
        {
            imgIcon.setImageDrawable(DrwIcon);
        }
        
        imgIcon.setVisibility(DrwIcon != null ? View.VISIBLE : View.GONE);
        
        TextView tvLabel = (TextView) view.findViewById(R.id.m_tvLabel);
        tvLabel.setText(Text);
        tvLabel.setTypeface(Globals.Typefaces[0]);
        tvLabel.requestLayout();

        // Negative IDs refer to packs; show the "new" marker until the pack was clicked
        int visibility;
        try
        {
            int folderID = Integer.parseInt(ID);
            // For example, ID "-2" gives index 1 in PacksOrdered, and the marker shows until the
            // preference "clicked_" plus that pack's Sku is true. ID "5" hides it. A null or
            // non-numeric ID, or an index out of range, throws and hides it.
            visibility = folderID > -1 || SlideUtil.GetPreference(context, "clicked_" + PackManager.PacksOrdered.get(-folderID - 1).Sku, false) ? View.GONE : View.VISIBLE;
        }
        catch(Exception exception) { visibility = View.GONE; }

        view.findViewById(R.id.m_ivNew).setVisibility(visibility);

        RelativeLayout rlMain = (RelativeLayout) view.findViewById(R.id.m_rlMain);
        // The background is rebuilt on every bind, so a recycled row always takes this item's top,
        // bottom, arrow and selection look.
        rlMain.setBackgroundDrawable(ListDrawable.GetBackground(IsTop, IsBottom, ShowArrow, IsSelected));
    }

    int GetItemViewType()
    {
        return 1;
    }
}
