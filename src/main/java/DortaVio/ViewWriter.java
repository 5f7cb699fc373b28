package DortaVio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the user-defined views of a connection (UserDefinedViews) to their JSON file:
 * <code>{ "MyView": { "query": "SELECT ..." }, ... }</code>.
 */
public class ViewWriter {
	private final String target;
	private final Object context;
	private StringBuilder buffer;
	private int count;

	public ViewWriter(String target, Object context) {
		this.target = target;
		this.context = context;
	}

	public void open() {
		buffer = new StringBuilder("{");
		count = 0;
	}

	public void writeView(String name, String query) {
		buffer.append(count++ == 0 ? "\n" : ",\n");
		buffer.append("  ").append(quote(name)).append(": {\n    \"query\": ").append(quote(query)).append("\n  }");
	}

	/** Writes the file. */
	public void close() throws Exception {
		if (buffer == null) {
			return;
		}
		buffer.append(count > 0 ? "\n}\n" : "}\n");
		File file = new File(StringUtils.normalizePath(target));
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			out.write(buffer.toString());
		} finally {
			out.close();
			buffer = null;
		}
	}

	public Object getContext() {
		return context;
	}

	private static String quote(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}
}
