/*
 * A header row for ListItemAdapter, reporting view type 0. It creates a MyLabelView and binds its
 * text and its padding, which is given in dp. Binding also works on a recycled MyLabelView,
 * because every value is set again.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

class MyLabel extends MyListItem
{
    public String Text;
    public int PaddingLeft, PaddingTop, PaddingRight, PaddingBottom;

    public MyLabel(String text, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
    {
        Text = text;
        PaddingLeft = paddingLeft;
        PaddingTop = paddingTop;
        PaddingRight = paddingRight;
        PaddingBottom = paddingBottom;
    }

    View CreateView(Context context, ViewGroup parent)
    {
        return new MyLabelView(context);
    }

    void SetViewContent(Context context, View view)
    {
        ((MyLabelView) view).SetText(Text);
        // Padding is converted from dp on every bind. requestLayout is needed because the measured
        // height depends on the vertical padding.
        view.setPadding(SlideUtil.DPtoPX(PaddingLeft), SlideUtil.DPtoPX(PaddingTop), SlideUtil.DPtoPX(PaddingRight), SlideUtil.DPtoPX(PaddingBottom));
        view.requestLayout();
    }

    int GetItemViewType()
    {
        return 0;
    }
}
