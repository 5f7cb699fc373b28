package DortaVio;

import java.util.Vector;

/**
 * Builds a tree through push and pop, keeping a cursor on the current node; toString renders the
 * whole tree from its root.
 */
class TreeBuilder {
	
	/** The current node. */
	private TreeNode cursor = null;
	
	/** Whether we are at the start of the tree. */
	private boolean atStart = true;
	
	/** The name of this tree. */
	private String name = "";
	
	/** The formatting flag passed when rendering the tree. */
	private boolean flag = true;

	
	/**
	 * Initializes an empty tree builder.
	 */
	public TreeBuilder() {
	}
	
	/**
	 * Initializes a new tree builder.
	 * 
	 * @param name The name.
	 * @param flag The flag.
	 */
	public TreeBuilder(String name, boolean flag) {
		this.name = name;
		this.flag = flag;
	}
	
	/**
	 * Gets the name of this tree.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the formatting flag.
	 */
	public boolean getFlag() {
		return flag;
	}
	
	/**
	 * Gets whether we are at the start of this tree.
	 */
	public boolean isAtStart() {
		return atStart;
	}
	
	/**
	 * Gets the formatted tree.
	 */
	@Override
	public String toString() {
		StringBuilder w = new StringBuilder();
		TreeNode n = cursor;
		// Climbs from the cursor to the root, so the output covers the whole tree and not just the
		// current branch.
		while (n != null && n.getParent() != null) {
			n = n.getParent();
		}
		if (n != null) {
			n.appendTo("", w, flag);
		}
		return w.toString();
	}
	
	/**
	 * Rewinds the tree.
	 */
	public void rewind() throws SqlException {
		// Reset every node from the current one up to the root.
		TreeNode n = cursor;
		// Only the nodes on the path from the cursor to the root are reset; their siblings are
		// not.
		while (n != null) {
			n.reset();
			n = n.getParent();
		}
		
		// Reset start.
		atStart = true;
	}
	
	/**
	 * Only the cursor node is reset before the tree is dropped, and atStart keeps its value.
	 */
	public void clear() throws SqlException {
		if (cursor != null) {
			cursor.reset();
		}
		cursor = null;
	}
	
	public void push(String value) throws SqlException {
		// The first push creates the root and clears atStart. Later pushes add a child under the
		// cursor and move the cursor down to it.
		if (cursor == null) {
			cursor = new TreeNode(value);
			atStart = false;
		}
		else {
			TreeNode n = new TreeNode(value);
			n.setParent(cursor);
			cursor.addChild(n);
			cursor = n;
		}
	}
	
	/**
	 * Needs a non-null cursor. At the root the cursor stays where it is and atStart becomes true.
	 */
	public void pop() throws SqlException {
		if (cursor.getParent() != null) {
			cursor = cursor.getParent();
		}
		else {
			atStart = true;
		}
	}
	
	public void setAttribute(String name, String value) throws SqlException {
		if (cursor != null) {
			cursor.setAttribute(name, value);
		}
	}
	
	public Vector getChildNames() {
		// With no cursor an empty Vector is returned, never null.
		return cursor != null ? cursor.getChildNames() : new Vector();
	}
	
	public Vector getValues() {
		return cursor != null ? cursor.getValues() : new Vector();
	}
	
	public void removeAttribute(String name) throws SqlException {
		if (cursor != null) {
			cursor.removeAttribute(name);
		}
	}
}
