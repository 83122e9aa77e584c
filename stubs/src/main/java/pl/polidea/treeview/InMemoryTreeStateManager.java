/*
 * Stores each node's parent, level, expanded flag and child ids in a map; every change clears the
 * cached depth-first visible list, which is rebuilt on next request, and notifies observers.
 */
package pl.polidea.treeview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Small stand-in for the pl.polidea.treeview library, written for this app: keeps the tree in
 * memory. New nodes start expanded.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private static class Node<T> {
		T Parent;
		int Level;
		boolean Expanded = true;
		List<T> Children = new ArrayList<T>();
	}

	private HashMap<T, Node<T>> m_nodes = new HashMap<T, Node<T>>();
	private List<T> m_roots = new ArrayList<T>();
	private List<T> m_visible;
	private DataSetObservable m_observable = new DataSetObservable();

	@Override
	public void addNode(T parent, T id) {
		Node<T> node = new Node<T>();
		node.Parent = parent;
		if (parent == null) {
			m_roots.add(id);
		}
		else {
			Node<T> parentNode = m_nodes.get(parent);
			node.Level = parentNode.Level + 1;
			parentNode.Children.add(id);
		}
		m_nodes.put(id, node);
		Changed();
	}

	@Override
	public T getParent(T id) {
		return m_nodes.get(id).Parent;
	}

	@Override
	public int getLevel(T id) {
		return m_nodes.get(id).Level;
	}

	@Override
	public TreeNodeInfo<T> getNodeInfo(T id) {
		Node<T> node = m_nodes.get(id);
		return new TreeNodeInfo<T>(id, node.Level, !node.Children.isEmpty(), node.Expanded);
	}

	@Override
	public void expandDirectChildren(T id) {
		m_nodes.get(id).Expanded = true;
		Changed();
	}

	@Override
	public void collapseChildren(T id) {
		m_nodes.get(id).Expanded = false;
		Changed();
	}

	@Override
	public List<T> getVisibleList() {
		if (m_visible == null) {
			m_visible = new ArrayList<T>();
			AddVisible(m_roots);
		}
		return m_visible;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		m_observable.registerObserver(observer);
	}

	private void AddVisible(List<T> ids) {
		for (T id : ids) {
			m_visible.add(id);
			Node<T> node = m_nodes.get(id);
			if (node.Expanded)
				AddVisible(node.Children);
		}
	}

	private void Changed() {
		m_visible = null;
		m_observable.notifyChanged();
	}
}
