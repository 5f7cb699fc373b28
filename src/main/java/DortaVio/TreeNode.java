package DortaVio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A node of a tree of named elements: its name, its attributes (in the order they were set), its
 * children and its parent. Written out, a node is an XML element.
 */
public class TreeNode implements Cloneable {
	private String name;
	private TreeNode parent;
	private List<TreeNode> children = new ArrayList<TreeNode>();
	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private int position;

	public TreeNode() {
		this(null);
	}

	public TreeNode(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public TreeNode getParent() {
		return this.parent;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public void addChild(TreeNode child) {
		this.children.add(child);
	}

	public List<TreeNode> getChildren() {
		return this.children;
	}

	/** The child the node is reading, or null after the last. */
	public TreeNode nextChild() {
		return this.position < this.children.size() ? this.children.get(this.position++) : null;
	}

	/** Goes back to the first child. */
	public void reset() {
		this.position = 0;
	}

	public void setAttribute(String name, String value) {
		this.attributes.put(name, value);
	}

	public String getAttribute(String name) {
		return this.attributes.get(name);
	}

	public void removeAttribute(String name) {
		this.attributes.remove(name);
	}

	/** The names of the children, in order. */
	public Vector getChildNames() {
		Vector names = new Vector();
		for (TreeNode child : this.children) {
			names.add(child.name);
		}
		return names;
	}

	/** The values of the attributes, in the order they were set. */
	public Vector getValues() {
		return new Vector(this.attributes.values());
	}

	/**
	 * Writes the node and its children as XML elements.
	 * @param indent the text before each line when indenting
	 * @param out where to write
	 * @param pretty whether to put each element on a line of its own, indented
	 */
	public void appendTo(String indent, StringBuilder out, boolean pretty) {
		if (pretty) {
			out.append(indent);
		}
		out.append('<').append(this.name);
		for (Map.Entry<String, String> a : this.attributes.entrySet()) {
			out.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (this.children.isEmpty()) {
			out.append("/>");
			if (pretty) {
				out.append('\n');
			}
			return;
		}
		out.append('>');
		if (pretty) {
			out.append('\n');
		}
		for (TreeNode child : this.children) {
			child.appendTo(indent + "  ", out, pretty);
		}
		if (pretty) {
			out.append(indent);
		}
		out.append("</").append(this.name).append('>');
		if (pretty) {
			out.append('\n');
		}
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		TreeNode copy = (TreeNode) super.clone();
		copy.attributes = new LinkedHashMap<String, String>(this.attributes);
		copy.children = new ArrayList<TreeNode>(this.children);
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo("", sb, false);
		return sb.toString();
	}
}
