package pl.polidea.treeview;

/**
 * Small stand-in for the pl.polidea.treeview library, written for this app: a snapshot of one
 * node's state.
 */
public class TreeNodeInfo<T> {

	private T m_id;
	private int m_level;
	private boolean m_withChildren;
	private boolean m_expanded;

	public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
		m_id = id;
		m_level = level;
		m_withChildren = withChildren;
		m_expanded = expanded;
	}

	public T getId() {
		return m_id;
	}

	public int getLevel() {
		return m_level;
	}

	public boolean isWithChildren() {
		return m_withChildren;
	}

	public boolean isExpanded() {
		return m_expanded;
	}
}
