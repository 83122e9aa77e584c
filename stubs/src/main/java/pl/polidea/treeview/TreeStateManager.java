package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Small stand-in for the pl.polidea.treeview library, written for this app: a tree of ids, each
 * node with its parent, level and expanded state.
 */
public interface TreeStateManager<T> {

	/** Adds id as the last child of parent, or as a top-level node when parent is null. */
	void addNode(T parent, T id);

	/** Null for a top-level node. */
	T getParent(T id);

	/** 0 for a top-level node. */
	int getLevel(T id);

	TreeNodeInfo<T> getNodeInfo(T id);

	/** Shows the node's direct children. */
	void expandDirectChildren(T id);

	/** Hides the node's children. */
	void collapseChildren(T id);

	/** Nodes whose ancestors are all expanded, in tree order. */
	List<T> getVisibleList();

	/** The observer hears of every change. */
	void registerDataSetObserver(DataSetObserver observer);
}
