package DortaVio;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a JSON object from values given by path: "/json/a/b" (or "a/b") sets the member b of
 * the member a of the root object. Members keep the order in which they were first set; each
 * value is written as its {@link JsonType} says.
 */
public class JsonBuilder {
	private final LinkedHashMap<String, Object> root = new LinkedHashMap<String, Object>();

	public JsonBuilder() {
	}

	/** A value with the way it is written. */
	private static final class BuiltValue {
		final String text;
		final int type;

		BuiltValue(String text, int type) {
			this.text = text;
			this.type = type;
		}
	}

	/** Sets the value at the path. */
	public void put(String path, String value, int type) {
		String p = path == null ? "" : path;
		if (p.startsWith("/json/")) {
			p = p.substring("/json/".length());
		} else if (p.startsWith("/")) {
			p = p.substring(1);
		}
		String[] names = p.split("/");
		LinkedHashMap<String, Object> node = root;
		for (int i = 0; i < names.length - 1; i++) {
			Object child = node.get(names[i]);
			if (!(child instanceof LinkedHashMap)) {
				child = new LinkedHashMap<String, Object>();
				node.put(names[i], child);
			}
			node = (LinkedHashMap<String, Object>) child;
		}
		node.put(names[names.length - 1], new BuiltValue(value, type));
	}

	/** Sets the value at the path. */
	public void add(String path, String value, int type) {
		put(path, value, type);
	}

	/** Whether no value was set. */
	public boolean isEmpty() {
		return root.isEmpty();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		writeObject(root, sb);
		return sb.toString();
	}

	private static void writeObject(Map<String, Object> node, StringBuilder sb) {
		sb.append('{');
		Iterator<Map.Entry<String, Object>> it = node.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> e = it.next();
			sb.append(StringUtils.escapeJson(e.getKey(), true)).append(':');
			if (e.getValue() instanceof BuiltValue) {
				writeValue((BuiltValue) e.getValue(), sb);
			} else {
				writeObject((Map<String, Object>) e.getValue(), sb);
			}
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		sb.append('}');
	}

	private static void writeValue(BuiltValue v, StringBuilder sb) {
		String text = v.text;
		if (text == null || v.type == JsonType.NULL) {
			sb.append("null");
			return;
		}
		switch (v.type) {
			case JsonType.NUMBER:
				sb.append(text.trim().length() == 0 ? "null" : text.trim());
				break;
			case JsonType.BOOLEAN:
				sb.append(text.trim().length() == 0 ? "null" : text.trim().toLowerCase());
				break;
			case JsonType.ARRAY:
				writeArray(text.trim(), sb);
				break;
			case JsonType.OBJECT:
			case JsonType.PLAIN:
				sb.append(text);
				break;
			default:
				sb.append(StringUtils.escapeJson(text, true));
				break;
		}
	}

	/** An array given as JSON is written as it is; else the comma separated items are written as strings. */
	private static void writeArray(String text, StringBuilder sb) {
		if (text.startsWith("[")) {
			sb.append(text);
			return;
		}
		sb.append('[');
		if (text.length() > 0) {
			String[] items = text.split(",");
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(StringUtils.escapeJson(items[i].trim(), true));
			}
		}
		sb.append(']');
	}
}
