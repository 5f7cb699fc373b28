package DortaVio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The log files of the connections (Logfile, Verbosity, LogModules, MaxLogFileSize, MaxLogFileCount), one
 * manager per file, shared by the connections that log to it. A file that grows over its size limit is
 * renamed with the date and time appended and a new one is started; the oldest renamed files are deleted
 * beyond the file count. A "SINKEVENT://" target writes no file: its messages go to the listener.
 */
public class LogManager {

	/** A log file. */
	public static final int TARGET_FILE = 0;
	/** The standard output ("STDOUT://" or "CONSOLE://"). */
	public static final int TARGET_CONSOLE = 1;
	/** A listener only ("SINKEVENT://"). */
	public static final int TARGET_SINK = 2;

	private static final Map<String, LogManager> MANAGERS = new HashMap<String, LogManager>();

	private final String key;
	private final String path;
	private final int targetType;
	private int verbosity = 1;
	private long maxFileSize = 100L * 1024 * 1024;
	private int maxFileCount = -1;
	private String productName = "";
	private String prefix = "";
	private String[] modules = null;
	private LogListener listener;
	private int openCount = 0;

	private LogManager(String path) {
		this.path = path;
		this.key = keyOf(path);
		this.targetType = getTargetType(path);
	}

	private static String keyOf(String logFile) {
		if (getTargetType(logFile) != TARGET_FILE) {
			return logFile.toLowerCase();
		}
		return new File(logFile).getAbsolutePath();
	}

	/** The kind of target of a Logfile value. */
	public static int getTargetType(String logFile) {
		String upper = logFile == null ? "" : logFile.toUpperCase();
		if (upper.startsWith("SINKEVENT://")) {
			return TARGET_SINK;
		}
		if (upper.startsWith("STDOUT://") || upper.startsWith("CONSOLE://")) {
			return TARGET_CONSOLE;
		}
		return TARGET_FILE;
	}

	/**
	 * The manager of a log file, made when it is the first use of the file, with its limits set; it writes
	 * up to the highest verbosity of the connections that share the file (each one filters its own).
	 */
	public static LogManager create(String logFile, int verbosity, String maxFileSize, int maxFileCount) {
		LogManager manager = getLogger(logFile);
		synchronized (manager) {
			manager.verbosity = Math.max(manager.verbosity, verbosity);
			manager.maxFileSize = parseSize(maxFileSize, manager.maxFileSize);
			manager.maxFileCount = maxFileCount;
		}
		return manager;
	}

	/** The manager of a log file, or null when nothing logs to it. */
	public static LogManager get(String logFile) {
		synchronized (MANAGERS) {
			return MANAGERS.get(keyOf(logFile));
		}
	}

	/** The manager of a log file, made with the default limits when it is the first use of the file. */
	public static LogManager getLogger(String logFile) {
		synchronized (MANAGERS) {
			String key = keyOf(logFile);
			LogManager manager = MANAGERS.get(key);
			if (manager == null) {
				manager = new LogManager(logFile);
				MANAGERS.put(key, manager);
			}
			return manager;
		}
	}

	/** Opens a use of a log file: {@link #close(String)} ends it, the last close forgets the manager. */
	public static LogManager open(String logFile, int verbosity, String maxFileSize) {
		LogManager manager = getLogger(logFile);
		synchronized (manager) {
			manager.verbosity = Math.max(manager.verbosity, verbosity);
			manager.maxFileSize = parseSize(maxFileSize, manager.maxFileSize);
			manager.openCount++;
		}
		return manager;
	}

	/** Ends a use of the log file of a key. */
	public static void close(String key) {
		synchronized (MANAGERS) {
			LogManager manager = MANAGERS.get(key);
			if (manager != null && --manager.openCount <= 0) {
				MANAGERS.remove(key);
			}
		}
	}

	/** Parses a size such as "100MB", "10 KB" or "2048" (bytes). */
	static long parseSize(String size, long defaultValue) {
		if (StringUtils.isNullOrEmpty(size)) {
			return defaultValue;
		}
		String text = size.trim().toUpperCase().replace(" ", "");
		long unit = 1;
		if (text.endsWith("KB")) {
			unit = 1024L;
		} else if (text.endsWith("MB")) {
			unit = 1024L * 1024;
		} else if (text.endsWith("GB")) {
			unit = 1024L * 1024 * 1024;
		}
		if (unit > 1) {
			text = text.substring(0, text.length() - 2);
		} else if (text.endsWith("B")) {
			text = text.substring(0, text.length() - 1);
		}
		try {
			return (long) (Double.parseDouble(text) * unit);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public String getKey() {
		return key;
	}

	public String getPath() {
		return path;
	}

	public int getVerbosity() {
		return verbosity;
	}

	public void setProductName(String productName) {
		this.productName = productName == null ? "" : productName;
	}

	public void setListener(LogListener listener) {
		this.listener = listener;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
	}

	/** The modules logged (LogModules, separated by ";" or ","); empty logs them all. */
	public void setModules(String modules) {
		if (StringUtils.isNullOrEmpty(modules)) {
			this.modules = null;
		} else {
			this.modules = modules.toUpperCase().replace(',', ';').split(";");
			for (int i = 0; i < this.modules.length; i++) {
				this.modules[i] = this.modules[i].trim();
			}
		}
	}

	/** Writes a message of a verbosity level. */
	public void write(int level, String message) {
		log(level, message, null, null);
	}

	/** Writes a message of a verbosity level and module. */
	public void log(int level, String message, String module, String method) {
		if (level > verbosity || !isModuleLogged(module)) {
			return;
		}
		writeLine(level, message);
	}

	/** Writes a message made from a pattern ({0}, {1}...) and its arguments. */
	public void logFormat(int level, String pattern, String[] args, String module, String method) {
		if (level > verbosity || !isModuleLogged(module)) {
			return;
		}
		writeLine(level, MessageFormat.format(pattern.replace("'", "''"), (Object[]) args));
	}

	private boolean isModuleLogged(String module) {
		if (modules == null || StringUtils.isNullOrEmpty(module)) {
			return true;
		}
		String name = module.trim().toUpperCase();
		for (String m : modules) {
			if (m.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private synchronized void writeLine(int level, String message) {
		String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
		StringBuilder line = new StringBuilder(time).append('\t');
		if (prefix.length() > 0) {
			line.append(prefix).append('\t');
		}
		line.append(message);
		if (listener != null) {
			if (level <= 0) {
				listener.onError(message);
			} else if (level == 1) {
				listener.onInfo(message);
			} else {
				listener.onDebug(message);
			}
		}
		if (targetType == TARGET_SINK) {
			return;
		}
		if (targetType == TARGET_CONSOLE) {
			System.out.println(line);
			return;
		}
		byte[] bytes = (line.toString() + System.lineSeparator()).getBytes(StandardCharsets.UTF_8);
		File file = new File(path);
		try {
			rotate(file, bytes.length);
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(file, true);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			// a log that can not be written is not an error of the connection
		}
	}

	/** Renames a full log file with the date and time appended, and deletes the oldest beyond the count. */
	private void rotate(File file, int incoming) {
		if (maxFileSize <= 0 || !file.exists() || file.length() + incoming <= maxFileSize) {
			return;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		File parent = file.getAbsoluteFile().getParentFile();
		file.renameTo(new File(parent, base + "_" + stamp + ext));
		if (maxFileCount > 0 && parent != null) {
			final String start = base + "_";
			final String end = ext;
			File[] old = parent.listFiles((dir, n) -> n.startsWith(start) && n.endsWith(end));
			if (old != null && old.length > maxFileCount) {
				Arrays.sort(old);
				for (int i = 0; i < old.length - maxFileCount; i++) {
					old[i].delete();
				}
			}
		}
	}
}
