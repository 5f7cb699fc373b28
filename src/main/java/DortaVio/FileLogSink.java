package DortaVio;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

/**
 * The log writer of a connection that logs to a file (Logfile): it writes through the file's
 * {@link LogManager} the messages up to its verbosity.
 */
public class FileLogSink implements LogWriter {
	private final LogManager manager;
	private final int verbosity;
	private boolean closed = false;

	public FileLogSink(String path, int verbosity) {
		this.manager = LogManager.getLogger(path);
		this.verbosity = verbosity;
	}

	/** Sends the messages also to a listener. */
	public void setListener(LogListener listener) {
		manager.setListener(listener);
	}

	/** Stops writing. */
	public void close() {
		closed = true;
	}

	private void write(int level, String module, String message) {
		if (!closed && level <= verbosity) {
			manager.log(level, message, module, null);
		}
	}

	/** A message of a module without a prefix of its own is marked with the module. */
	private static String mark(String module, String message) {
		return StringUtils.isNullOrEmpty(module) ? message : "[" + module + "] " + message;
	}

	private static String format(String message, String[] args) {
		if (args == null || args.length == 0) {
			return message;
		}
		return MessageFormat.format(message.replace("'", "''"), (Object[]) args);
	}

	@Override
	public void log(int level, String category, String message) {
		write(level, category, mark(category, message));
	}

	/** A message after its prefix (the "[id|Q-Id]\t[MODULE|Method] " part of the line), of a module and method. */
	@Override
	public void log(int level, String prefix, String message, String module, String method) {
		write(level, module, (prefix == null ? "" : prefix) + message);
	}

	@Override
	public void log(int level, String category, String message, String[] args) {
		write(level, category, format(message, args));
	}

	@Override
	public void log(int level, String prefix, String message, String[] args, String module, String method) {
		write(level, module, (prefix == null ? "" : prefix) + format(message, args));
	}

	@Override
	public void log(int level, String category, Throwable t) {
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		write(level, category, mark(category, trace.toString()));
	}

	@Override
	public void log(int level, String category, byte[] bytes) {
		log(level, category, bytes, 0, bytes == null ? 0 : bytes.length, null, null);
	}

	@Override
	public void log(int level, String category, byte[] bytes, String mask, String encoding) {
		log(level, category, bytes, 0, bytes == null ? 0 : bytes.length, mask, encoding);
	}

	@Override
	public void log(int level, String category, byte[] bytes, int length, int total) {
		log(level, category, bytes, length, total, null, null);
	}

	@Override
	public void log(int level, String category, byte[] bytes, int length, int total, String mask, String encoding) {
		if (closed || level > verbosity || bytes == null) {
			return;
		}
		int count = length > 0 ? Math.min(length, bytes.length) : bytes.length;
		String text;
		try {
			text = encoding == null ? StringUtils.toHex(bytes, 0, count) : new String(bytes, 0, count, encoding);
		} catch (java.io.UnsupportedEncodingException ex) {
			text = StringUtils.toHex(bytes, 0, count);
		}
		write(level, category, mark(category, (total > count ? "[" + count + "/" + total + " bytes] " : "") + text));
	}
}
