package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-in for the pl.polidea.treeview library, written for this app: fills a tree from
 * nodes given in depth-first order with their levels.
 */
public class TreeBuilder<T> {

	private TreeStateManager<T> m_manager;
	// ids from the top level down to the last added node
	private List<T> m_path = new ArrayList<T>();

	public TreeBuilder(TreeStateManager<T> manager) {
		m_manager = manager;
	}

	/** The node's parent is the last added node one level up. */
	public void sequentiallyAddNextNode(T id, int level) {
		while (m_path.size() > level)
			m_path.remove(m_path.size() - 1);
		m_manager.addNode(level == 0 ? null : m_path.get(level - 1), id);
		m_path.add(id);
	}
}
