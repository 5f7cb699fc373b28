package DortaVio;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The connection properties of the dialog as a tree: one header node a group, its properties below it.
 * The tree column of the {@link DataTable} shows it; rows are the tree's visible rows.
 */
class PropertyTableModel implements TreeModel
{
	/** A group header or a property. */
	static class Item
	{
		final String key;
		final boolean header;
		Object value;
		final Object choices;
		final boolean hasChoices;
		final boolean masked;
		final List<Item> children = new ArrayList<Item>();

		Item(String key, boolean header, Object value, Object choices, boolean hasChoices, boolean masked)
		{
			this.key = key;
			this.header = header;
			this.value = value;
			this.choices = choices;
			this.hasChoices = hasChoices;
			this.masked = masked;
		}

		@Override
		public String toString()
		{
			return key;
		}
	}

	private final Item root = new Item("", true, null, null, false, false);
	private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
	/** The tree that shows this model; it maps rows to nodes. */
	JTree view;

	public void addProperty(String group, String key, Object value, Object choicesOrDefault, boolean hasChoices, boolean masked)
	{
		Item groupItem = null;
		for (Item g : root.children) {
			if (g.key.equals(group)) {
				groupItem = g;
			}
		}
		if (groupItem == null) {
			groupItem = new Item(group, true, null, null, false, false);
			root.children.add(groupItem);
		}
		groupItem.children.add(new Item(key, false, value, choicesOrDefault, hasChoices, masked));
	}

	/** The node shown on the given row, or null. */
	public Item getItemAt(int row)
	{
		TreePath path = view == null ? null : view.getPathForRow(row);
		return path == null ? null : (Item)path.getLastPathComponent();
	}

	/** The value of the property on the given row, or null for a header. */
	public Object getItem(int row)
	{
		Item item = getItemAt(row);
		return item == null ? null : item.value;
	}

	public void setItem(int row, Object value)
	{
		Item item = getItemAt(row);
		if (item != null && !item.header) {
			item.value = value;
			updateRow(row, false);
		}
	}

	/** Tells the tree that the row's node changed, and selects the row again when asked. */
	public void updateRow(int row, boolean select)
	{
		TreePath path = view == null ? null : view.getPathForRow(row);
		if (path == null) {
			return;
		}
		Item item = (Item)path.getLastPathComponent();
		TreePath parent = path.getParentPath();
		Item parentItem = (Item)parent.getLastPathComponent();
		TreeModelEvent e = new TreeModelEvent(this, parent, new int[] { parentItem.children.indexOf(item) }, new Object[] { item });
		for (TreeModelListener l : new ArrayList<TreeModelListener>(listeners)) {
			l.treeNodesChanged(e);
		}
		if (select) {
			view.setSelectionRow(row);
		}
	}

	@Override
	public Object getRoot()
	{
		return root;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return ((Item)parent).children.get(index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		return ((Item)parent).children.size();
	}

	@Override
	public boolean isLeaf(Object node)
	{
		return !((Item)node).header;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		((Item)path.getLastPathComponent()).value = newValue;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		return ((Item)parent).children.indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(l);
	}
}
