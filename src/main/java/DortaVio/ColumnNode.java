package DortaVio;

import java.util.Vector;

/**
 * A node of the element tree built while an XML document is flattened into rows: the path of
 * its element, its parent, its child nodes and the column values read at this level.
 */
public class ColumnNode {
	private String path;
	private ColumnNode parent;
	private final Vector<ColumnNode> children = new Vector<ColumnNode>();
	private Vector<Object> values = new Vector<Object>();

	public ColumnNode() {
	}

	/** The path of the element. */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The node of the enclosing element, or null at the root. */
	public ColumnNode getParent() {
		return parent;
	}

	public void setParent(ColumnNode parent) {
		this.parent = parent;
	}

	/** The nodes of the child elements, in document order. */
	public Vector<ColumnNode> getChildren() {
		return children;
	}

	public void addChild(ColumnNode child) {
		children.add(child);
	}

	/** The column values read at this level, by column index. */
	@SuppressWarnings("rawtypes")
	public Vector getValues() {
		return values;
	}

	/**
	 * Whether the children come in groups of different paths (each group of siblings with one
	 * path gives its own rows, joined with the rows of the groups before it).
	 */
	public boolean isGrouped() {
		if (children.isEmpty()) {
			return false;
		}
		String first = children.get(0).getPath();
		for (ColumnNode c : children) {
			if (first == null ? c.getPath() != null : !first.equals(c.getPath())) {
				return true;
			}
		}
		return false;
	}

	/** Drops the children of the node and starts a new vector of values (rows keep the old one). */
	public void clear() {
		children.clear();
		values = new Vector<Object>();
	}
}
