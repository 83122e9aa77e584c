package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small stand-in for the pl.polidea.treeview library, written for this app: one row per visible
 * node, indented by its level, with the subclass's view and a "+" / "-" indicator for nodes with
 * children. The list refreshes when the tree changes.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private Activity m_activity;
	private TreeStateManager<T> m_manager;
	private int m_indentWidth;
	private int m_indicatorWidth;

	protected int indicatorGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

	// numberOfLevels is not needed here: rows indent by their own level.
	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		m_activity = activity;
		m_manager = treeStateManager;
		float density = activity.getResources().getDisplayMetrics().density;
		m_indentWidth = (int) (20 * density);
		m_indicatorWidth = (int) (40 * density);
		m_manager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	public void setIndicatorGravity(int gravity) {
		indicatorGravity = gravity;
	}

	public Activity getActivity() {
		return m_activity;
	}

	public TreeStateManager<T> getManager() {
		return m_manager;
	}

	public T getTreeId(int position) {
		return m_manager.getVisibleList().get(position);
	}

	@Override
	public int getCount() {
		return m_manager.getVisibleList().size();
	}

	@Override
	public Object getItem(int position) {
		return getTreeId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNodeInfo<T> info = m_manager.getNodeInfo(getTreeId(position));
		LinearLayout row = (LinearLayout) convertView;
		View child;
		TextView indicator;
		if (row == null) {
			row = new LinearLayout(m_activity);
			// a tap on the row reaches the list; views inside (e.g. a checkbox) still take their own taps
			row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			child = getNewChildView(info);
			row.addView(child, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			indicator = new TextView(m_activity);
			indicator.setGravity(Gravity.CENTER);
			indicator.setTextSize(20);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(m_indicatorWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = indicatorGravity;
			boolean right = (indicatorGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
			row.addView(indicator, right ? 1 : 0, lp);
			row.setTag(child);
		}
		else {
			child = (View) row.getTag();
			indicator = (TextView) row.getChildAt(row.indexOfChild(child) == 0 ? 1 : 0);
			updateView(child, info);
		}
		row.setPadding(info.getLevel() * m_indentWidth, 0, 0, 0);
		indicator.setText(!info.isWithChildren() ? "" : info.isExpanded() ? "\u2212" : "+");
		return row;
	}

	/** Expands or collapses a node with children. */
	@SuppressWarnings("unchecked")
	public void handleItemClick(View view, Object id) {
		T treeId = (T) id;
		TreeNodeInfo<T> info = m_manager.getNodeInfo(treeId);
		if (!info.isWithChildren())
			return;
		if (info.isExpanded())
			m_manager.collapseChildren(treeId);
		else
			m_manager.expandDirectChildren(treeId);
	}
}
