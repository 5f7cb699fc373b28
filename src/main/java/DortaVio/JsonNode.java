package DortaVio;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * value-oriented JSON hierarchical node
 */
public class JsonNode extends TreeNode {
	/**
	 * constructor
	 */
	public JsonNode() {}

	/**
	 * constructor
	 */
	public JsonNode(JsonNode parent, int index) {
		// A nameless node is labelled by its array index in both path forms.
		this(parent, "", index);
	}

	/**
	 * constructor
	 */
	public JsonNode(JsonNode parent, String name, int index) {
		this.name = name;
		this.parent = parent;
		this.index = index;
		this.initialIndex = index;
	}

	/**
	 * returns the position of the node
	 *
	 * @return int
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * sets the position of the node
	 *
	 * @param i int
	 */
	public void setPosition(int i) {
		position = i;
	}

	/**
	 * returns node name
	 */
	public String getName() {
		return name;
	}

	/**
	 * updates the node name
	 */
	public void setName(String v) {
		name = v;
	}

	/**
	 * returns a segment representing the node
	 */
	private String segmentLabel() {
		// arrayIndex stays 0 until resolve or resolveQuery selects this node by index.
		if (name.length() > 0)
			return name;
		return "[" + arrayIndex + "]";
	}

	/**
	 * returns a path to the node
	 *
	 * @param realPath if true returns the actual JSON path; if false returns a simple
	 *                       name-based path
	 */
	public String toPath(boolean realPath) {
		return realPath ? getJsonPath() : getSimplePath();
	}

	/**
	 * returns simple path to the node
	 */
	public String getSimplePath() {
		// Walks up to the root. A root "json" with child "a" and an unnamed grandchild at
		// arrayIndex 1 gives "/json/a/[1]".
		String path = "";
		if (parent != null)
			path = parent.getSimplePath();
		path += "/" + segmentLabel();
		return path;
	}

	/**
	 * returns a JSON segment representing the node
	 */
	private String jsonPathSegment() {
		if (name.length() > 0) {
			// "json" becomes "$" at any depth, so the same tree gives "$['a'][1]".
			if (name.equals("json"))
				return "$";
			return "['" + name + "']";
		}
		return "[" + arrayIndex + "]";
	}

	/**
	 * returns full JSON path to the node
	 */
	public String getJsonPath() {
		String path = "";
		if (parent != null)
			path = parent.getJsonPath();
		path += jsonPathSegment();
		return path;
	}

	/**
	 * returns the child-node count
	 */
	public int getChildCount() {
		return childCount;
	}

	/** returns the first child or null */
	public JsonNode getFirstChild() {
		return firstChild;
	}

	/** returns the last child or null */
	public JsonNode getLastChild() {
		return lastChild;
	}

	/** returns the next sibling or null */
	public JsonNode getNext() {
		return nextSibling;
	}

	/** returns the previous sibling or null */
	public JsonNode getPrevious() {
		return previousSibling;
	}

	/**
	 * returns the parent node
	 */
	public JsonNode getParent() {
		return parent;
	}

	/**
	 * returns the child-node count
	 */
	public int getChildTotal() {
		return childCount;
	}

	/**
	 * returns a vector with the immediate child nodes; the vector and associated object
	 * instances are copies
	 */
	public Vector getChildren() {
		// Each copy carries only name, index and value. Its parent, siblings and children are
		// null, and arrayIndex is 0.
		Vector a = new Vector(childCount);
		for (JsonNode p = firstChild; p != null; p = p.nextSibling) {
			JsonNode pc = new JsonNode(null, p.name, p.index);
			pc.setValue(p.getValue());
			a.add(pc);
		}
		return a;
	}

	/**
	 * returns the parent's child count or 0
	 *
	 * @return childCount or 0 when not available
	 */
	public int getParentChildCount(String path) {
		if (parent != null)
			return parent.childCount;
		return 0;
	}

	/**
	 * resolves the path relative to the current node
	 *
	 * @param path path string, can be multi-dimensional
	 */
	public JsonNode resolve(String path) {
		// StringTokenizer skips empty tokens, so "/a//b" resolves like "a/b". An empty path or "/"
		// throws NoSuchElementException.
		return resolve(new StringTokenizer(path, "/"));
	}

	/**
	 * resolves the path relative to the current node
	 *
	 * @param tokenizer path tokenizer, can be multi-dimensional
	 */
	public JsonNode resolve(StringTokenizer tokenizer) {
		return resolve(tokenizer, false, false);
	}

	/**
	 * resolves the path relative to the current node
	 *
	 * @param tokenizer     path tokenizer, can be multi-dimensional
	 * @param firstPathOnly returns only the value of the first node matching the path
	 */
	public JsonNode resolve(StringTokenizer tokenizer, boolean firstPathOnly) {
		return resolve(tokenizer, firstPathOnly, false);
	}

	/**
	 * resolves the path relative to the current node
	 *
	 * @param tokenizer     path tokenizer, can be multi-dimensional
	 * @param firstPathOnly returns only the value of the first node matching the path
	 * @param adjustIndex   adds 1 to any integer index
	 */
	public JsonNode resolve(StringTokenizer tokenizer, boolean firstPathOnly, boolean adjustIndex) {
		JsonNode node = null;
		// Each call consumes one segment; ".." at the root yields null and ends the walk.
		String s = tokenizer.nextToken();
		if (s.equals("."))
			node = this;
		else if (s.equals(".."))
			node = parent;
		else {
			int p0 = 0, p1 = 0;
			String filter = "";
			int p = s.indexOf('[');
			if (p > -1) {
				// A '[' with no later ']' throws StringIndexOutOfBoundsException.
				filter = s.substring(p + 1, s.indexOf(']', p)).trim();
				s = s.substring(0, p).trim();
			}
			if (filter.length() > 0 && firstChild != null) {
				if (isDigits(filter)) {
					// Indexes here are 1-based and checked against all children, not only matching
					// ones. adjustIndex makes "a[0]" select the first match.
					p1 = parseIndex(filter);
					if (adjustIndex)
						p1++;
					if (p1 < 1 || p1 > childCount)
						return null;
					// With firstPathOnly only index 1 is accepted, and the node comes from the
					// name check below.
					if (!firstPathOnly) {
						for (node = firstChild; node != null; node = node.nextSibling) {
							if (node.matches(s))
								p1--;
							if (p1 == 0)
								break;
						}
						if (node == null)
							return null;
						// Stores the index as written, without the adjustIndex increment.
						node.arrayIndex = parseIndex(filter);
					} else if (p1 != 1)
						return null;
				} else if (filter.startsWith("last()")) {
					p1 = 0;
					// "last()-N" takes the N-th match counting back from the last child; "last()"
					// or "last()-" takes the last match.
					p = filter.indexOf('-');
					if (p > -1) {
						String f = filter.substring(p + 1).trim();
						if (!isDigits(f))
							return null;
						p1 = parseIndex(f);
					}
					node = lastChild;
					// arrayIndex counts all children: with five children "last()-1" stores 4.
					p0 = node.parent.childCount - p1;
					// If N exceeds the matches, node ends null and arrayIndex is not set.
					for (; node != null; node = node.previousSibling) {
						if (node.matches(s))
							if (p1 == 0)
								break;
							else
								p1--;
					}
					if (node != null)
						node.arrayIndex = p0;
				} else
					return null;
			} else {
				// firstPathOnly skips the child search; only the check below can set node.
				if (!firstPathOnly) {
					for (node = firstChild; node != null; node = node.nextSibling)
						if (node.matches(s))
							break;
				}
			}
		}
		if (firstPathOnly && matches(s))
			node = this;
		// Later segments always resolve with firstPathOnly off; adjustIndex is carried through.
		if (tokenizer.hasMoreTokens() && node != null)
			return node.resolve(tokenizer, false, adjustIndex);
		return node;
	}

	/**
	 * resolves the path relative to the current node
	 *
	 * @param tk a path tokenizer, can be a multi-dimensional query
	 */
	public JsonNode resolveQuery(PathTokenizer tk) {
		JsonNode node = null;
		String s = tk.nextToken();
		// "@" and "$" stay on this node, and ".." always yields null.
		if (s.equals("@") || s.equals("$"))
			node = this;
		else if (s.equals(".."))
			return null;
		else {
			int p = 0, p0 = 0, p1 = 0;
			String filter = "";
			p = s.indexOf("[");
			if (p > -1) {
				filter = s.substring(p + 1, s.indexOf("]", p)).trim();
				s = s.substring(0, p).trim();
			}
			if (filter.length() > 0 && firstChild != null) {
				if (isDigits(filter)) {
					// Indexes here are 0-based: "[0]" selects the first match, and the bound is
					// the total child count.
					p1 = parseIndex(filter);
					if (p1 < 0 || p1 >= childCount)
						return null;
					for (node = firstChild; node != null; node = node.nextSibling) {
						if (node.matches(s))
							p1--;
						if (p1 < 0)
							break;
					}
					if (node == null)
						return null;
					node.arrayIndex = parseIndex(filter);
				} else if (filter.startsWith("last()")) {
					p1 = 0;
					p = filter.indexOf("-");
					if (p > -1) {
						String f = filter.substring(p + 1).trim();
						if (!isDigits(f))
							return null;
						p1 = parseIndex(f);
					}
					node = lastChild;
					p0 = node.parent.childCount - p1;
					for (; node != null; node = node.previousSibling) {
						if (node.matches(s))
							if (p1 == 0)
								break;
							else
								p1--;
					}
					if (node != null)
						node.arrayIndex = p0;
				} else
					return null;
			} else {
				for (node = firstChild; node != null; node = node.nextSibling) {
					if (node.matches(s))
						break;
				}
			}
		}
		if (tk.hasMoreTokens() && node != null)
			return node.resolveQuery(tk);
		return node;
	}

	/**
	 * checks if the node's name matched the query
	 *
	 * @param name wildcard node name, or empty for any; supports '*' wildcards
	 */
	public boolean matches(String name) {
		// "*" matches only as the whole segment; "a*" is compared literally, ignoring case.
		if (name.length() != 0 && !name.equals("*"))
			return this.name.equalsIgnoreCase(name);
		return true;
	}

	/** checks if a string is numeric (only digits) */
	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i)))
				return false;
		return true;
	}

	/** parses the integer value of the string */
	private static int parseIndex(String s) {
		int n = 0;
		// No bound is checked, so long digit strings wrap around int.
		for (int i = 0; i < s.length(); i++)
			n = 10 * n + (s.charAt(i) - '0');
		return n;
	}

	/** adds a child node to the list of child nodes (as last node) */
	public void addChild(JsonNode node) {
		// The node is not unlinked from a previous parent.
		node.parent = this;
		insertAfter(lastChild, node);
	}

	/** adds a child node to the list of child nodes after a given node */
	private void insertAfter(JsonNode child, JsonNode next) {
		childCount++;
		// A null anchor or an empty list puts the node first, not last. childCount is already
		// incremented either way.
		if (firstChild == null || lastChild == null || child == null) {
			prependChild(next);
			return;
		}
		JsonNode following = child.nextSibling;
		child.nextSibling = next;
		next.previousSibling = child;
		next.nextSibling = following;
		if (following == null)
			lastChild = next;
		else
			following.previousSibling = next;
	}

	/** adds a child node to the list of child nodes (as first node) */
	private void prependChild(JsonNode node) {
		if (firstChild == null) {
			lastChild = node;
			firstChild = node;
			node.nextSibling = null;
			node.previousSibling = null;
		} else {
			node.nextSibling = firstChild;
			firstChild.previousSibling = node;
			firstChild = node;
		}
	}

	/** removes a child node using a wildcard path */
	public void removeByPath(String path) {
		// Only a direct child of this node is removed; removeChild ignores deeper matches.
		JsonNode node = resolve(path);
		if (node != null)
			removeChild(node);
	}

	/** removes a child node from the list of child nodes */
	public void removeChild(JsonNode node) {
		// The removed node keeps its parent and sibling links.
		if (node.parent != this)
			return;
		childCount--;
		JsonNode previous = node.previousSibling;
		JsonNode next = node.nextSibling;
		if (previous == null)
			firstChild = next;
		else
			previous.nextSibling = next;
		if (next == null)
			lastChild = previous;
		else
			next.previousSibling = previous;
	}

	/** removes a child node from the list of children */
	public void removeAt(int n) {
		JsonNode node = getChildAt(n);
		if (node != null)
			removeChild(node);
	}

	/**
	 * finds the first child node that matches a path segment
	 *
	 * @param name a wildcard path segment, or empty for any; supports '*' wildcards
	 */
	public JsonNode findChild(String name) {
		for (JsonNode node = firstChild; node != null; node = node.nextSibling)
			if (node.matches(name))
				return node;
		return null;
	}

	/** returns the child node at a given index */
	public JsonNode getChildAt(int index) {
		JsonNode node = firstChild;
		// The index is 0-based. Past the end gives null, and a negative index gives the first
		// child.
		while (index-- > 0 && node != null)
			node = node.nextSibling;
		return node;
	}

	/** inserts a child node after the child at a given index */
	public void setChildAt(JsonNode child, int index) {
		// With children A, B: index 0 gives A, X, B, and an index past the end gives X, A, B.
		child.parent = this;
		insertAfter(getChildAt(index), child);
	}

	/** inserts a child node after the child at a given index */
	public void insertChildAt(JsonNode child, int index) {
		setChildAt(child, index);
	}

	/** returns the associated node value (from a type element) */
	public String getValue() {
		return value.toString();
	}

	/** sets node value */
	public void setValue(String v) {
		// setValue(null) stores "null", since StringBuffer appends it literally.
		value.setLength(0);
		value.append(v);
	}

	/**
	 * returns a shallow copy of this node
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/** parent node or null */
	private JsonNode parent;

	/** previous sibling node */
	private JsonNode previousSibling;

	/** next sibling node */
	private JsonNode nextSibling;

	/** first child node */
	private JsonNode firstChild;

	/** last child node */
	private JsonNode lastChild;

	/** node value */
	StringBuffer value = new StringBuffer();

	/** node index */
	int index;

	/** reserved */
	int reserved;

	/** index given at construction */
	int initialIndex;

	/** child node count */
	private int childCount = 0;

	/** node name */
	private String name = "";

	/** array index, as returned by a JSON path */
	private int arrayIndex = 0;

	/** position of the node */
	private int position = 0;
}
