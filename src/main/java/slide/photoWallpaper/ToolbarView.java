/*
 * Inflates toolbar_view into a toolbar with a label and optional reject and accept buttons. It
 * sets them up from the AppLayout styleable attributes given in layout XML.
 */
package slide.photoWallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ToolbarView extends RelativeLayout {
	private MyTextView m_tvLabel;
	/**
	 * Public so that owning screens can reach the buttons directly.
	 */
	public ImageView m_btnReject;
	public ImageView m_btnAccept;

	public ToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.toolbar_view, this);

		m_tvLabel = (MyTextView) findViewById(R.id.m_tvLabel);
		m_btnReject = (ImageView) findViewById(R.id.m_btnReject);
		m_btnAccept = (ImageView) findViewById(R.id.m_btnAccept);

		// Attributes are read from the XML attrs; the TypedArray is recycled once all four are
		// read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppLayout);
		m_tvLabel.SetText(a.getString(R.styleable.AppLayout_label));
		// centerLabel true or missing centres the label, and false aligns it left.
		m_tvLabel.m_alignH = a.getBoolean(R.styleable.AppLayout_centerLabel, true) ? Gravity.CENTER : Gravity.LEFT;
		// Both buttons stay hidden unless showReject or showAccept is set true.
		m_btnReject.setVisibility(a.getBoolean(R.styleable.AppLayout_showReject, false) ? VISIBLE : GONE);
		m_btnAccept.setVisibility(a.getBoolean(R.styleable.AppLayout_showAccept, false) ? VISIBLE : GONE);
		a.recycle();
	}

	/**
	 * Replaces only the label text at runtime; the alignment set from XML stays.
	 */
	public void SetLabel(String text) {
		m_tvLabel.SetText(text);
	}
}
