package DortaVio;

import java.util.Vector;

/**
 * Edits and writes trees of {@link JsonProperty} nodes: removes a node by path, inserts a node
 * at its path, merges one tree into another and writes a tree as JSON text.
 */
public final class PropertyTreeUtils {

	private PropertyTreeUtils() {
	}

	/** Removes the node with the path from the tree; returns whether one was found. */
	public static boolean removeByPath(Vector<JsonProperty> nodes, String path) {
		if (nodes == null || path == null) {
			return false;
		}
		for (int i = 0; i < nodes.size(); i++) {
			JsonProperty node = nodes.get(i);
			if (path.equals(node.path)) {
				nodes.remove(i);
				return true;
			}
			if (node.path != null && path.startsWith(node.path + "/") && removeByPath(node.children, path)) {
				return true;
			}
		}
		return false;
	}

	private static JsonProperty findByName(Vector<JsonProperty> nodes, String name) {
		for (JsonProperty node : nodes) {
			if (name.equals(node.name)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Inserts the node into the tree at its path ("/root/a/b"): the root nodes and the
	 * intermediate objects are found by name or created. A node already at the path is replaced.
	 */
	public static void insertNode(Vector<JsonProperty> tree, JsonProperty node, String[] rootNames) {
		String[] parts = node.path.substring(node.path.startsWith("/") ? 1 : 0).split("/");
		Vector<JsonProperty> level = tree;
		StringBuilder path = new StringBuilder();
		int start = 0;
		for (String root : rootNames) {
			path.append('/').append(root);
			level = childrenOf(level, root, path.toString());
			if (start < parts.length && parts[start].equals(root)) {
				start++;
			}
		}
		for (int i = start; i < parts.length - 1; i++) {
			path.append('/').append(parts[i]);
			level = childrenOf(level, parts[i], path.toString());
		}
		node.name = parts[parts.length - 1];
		JsonProperty old = findByName(level, node.name);
		if (old != null) {
			level.remove(old);
		}
		level.add(node);
	}

	/** The children of the object node with the name, created when it is missing. */
	private static Vector<JsonProperty> childrenOf(Vector<JsonProperty> level, String name, String path) {
		JsonProperty parent = findByName(level, name);
		if (parent == null) {
			parent = new JsonProperty(name, "");
			parent.path = path;
			parent.kind = JsonProperty.OBJECT;
			level.add(parent);
		}
		return parent.children;
	}

	/**
	 * Merges the nodes of the source tree into the target tree: nodes of the same name are merged
	 * child by child, the others are added (or replace a leaf of the same name) from the given depth on.
	 */
	public static void mergeNodes(Vector target, Vector source, int depth) {
		Vector<JsonProperty> t = (Vector<JsonProperty>) target;
		Vector<JsonProperty> s = (Vector<JsonProperty>) source;
		if (t.size() == 1 && s.size() == 1 && !t.get(0).name.equals(s.get(0).name)) {
			// one document on each side: their roots are the same node whatever their names
			mergeLevel(t.get(0).children, s.get(0).children, 2, depth);
			return;
		}
		mergeLevel(t, s, 1, depth);
	}

	private static void mergeLevel(Vector<JsonProperty> target, Vector<JsonProperty> source, int level, int depth) {
		for (JsonProperty node : source) {
			JsonProperty existing = findByName(target, node.name);
			if (existing != null && !existing.children.isEmpty() && !node.children.isEmpty()) {
				mergeLevel(existing.children, node.children, level + 1, depth);
			} else if (existing != null && level < depth) {
				mergeLevel(existing.children, node.children, level + 1, depth);
			} else if (level >= depth) {
				if (existing != null) {
					target.set(target.indexOf(existing), node);
				} else {
					target.add(node);
				}
			}
		}
	}

	/**
	 * Writes the tree as JSON: with the names of the root nodes as members of an object, or (without
	 * them) the value of the single root node.
	 */
	public static String toText(Vector elements, boolean includeRoot) {
		Vector<JsonProperty> nodes = (Vector<JsonProperty>) elements;
		StringBuilder sb = new StringBuilder();
		if (!includeRoot && nodes.size() == 1) {
			writeValue(nodes.get(0), sb);
		} else {
			writeMembers(nodes, sb);
		}
		return sb.toString();
	}

	private static void writeMembers(Vector<JsonProperty> nodes, StringBuilder sb) {
		sb.append('{');
		for (int i = 0; i < nodes.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(StringUtils.escapeJson(nodes.get(i).name, true)).append(':');
			writeValue(nodes.get(i), sb);
		}
		sb.append('}');
	}

	private static boolean isArrayItems(Vector<JsonProperty> nodes) {
		for (JsonProperty node : nodes) {
			if (node.name == null || !node.name.startsWith("[")) {
				return false;
			}
		}
		return true;
	}

	private static void writeValue(JsonProperty node, StringBuilder sb) {
		if (!node.children.isEmpty()) {
			if (node.kind == JsonProperty.ARRAY || isArrayItems(node.children)) {
				sb.append('[');
				for (int i = 0; i < node.children.size(); i++) {
					if (i > 0) {
						sb.append(',');
					}
					writeValue(node.children.get(i), sb);
				}
				sb.append(']');
			} else {
				writeMembers(node.children, sb);
			}
			return;
		}
		String value = node.value == null ? "" : node.value;
		switch (node.kind) {
			case JsonProperty.OBJECT:
				sb.append(value.length() == 0 ? "{}" : value);
				break;
			case JsonProperty.ARRAY:
				sb.append(value.length() == 0 ? "[]" : (value.startsWith("[") ? value : "[" + value + "]"));
				break;
			case JsonProperty.NUMBER:
			case JsonProperty.BOOLEAN:
				sb.append(value.length() == 0 ? "null" : value);
				break;
			case JsonProperty.STRING:
				sb.append(StringUtils.escapeJson(value, true));
				break;
			default:
				sb.append(isLiteral(value) && !isStringProperty(node.name) ? value : StringUtils.escapeJson(value, true));
				break;
		}
	}

	/** The properties of a Cosmos DB document that are always strings (the id and the system properties). */
	private static boolean isStringProperty(String name) {
		return "id".equals(name) || "_rid".equals(name) || "_self".equals(name) || "_etag".equals(name)
			|| "_attachments".equals(name);
	}

	/** Whether the text is written as it is: a number, true, false, null, an object or an array. */
	private static boolean isLiteral(String value) {
		if (value.equals("true") || value.equals("false") || value.equals("null")) {
			return true;
		}
		if ((value.startsWith("{") && value.endsWith("}")) || (value.startsWith("[") && value.endsWith("]"))) {
			return true;
		}
		return value.length() > 0 && value.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
	}
}
