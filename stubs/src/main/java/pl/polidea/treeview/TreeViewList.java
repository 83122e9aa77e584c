package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Small stand-in for the pl.polidea.treeview library, written for this app: a list showing an
 * AbstractTreeViewAdapter. A tap on a row goes to the adapter's handleItemClick.
 */
public class TreeViewList extends ListView {

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AbstractTreeViewAdapter<?> adapter = (AbstractTreeViewAdapter<?>) getAdapter();
				adapter.handleItemClick(view, adapter.getTreeId(position));
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// indicators go on the left unless the adapter places them itself
		((AbstractTreeViewAdapter<?>) adapter).setIndicatorGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		super.setAdapter(adapter);
	}
}
