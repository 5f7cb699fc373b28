package DortaVio;

import java.io.File;

/**
 * The cache settings of a connection's session: the driver and connection string of the cache database
 * (CacheDriver, CacheConnection), or the SQLite file under CacheLocation when none is given.
 */
public class SessionManager {
	/** The JDBC driver of the file cache. */
	public static final String FILE_CACHE_DRIVER = "org.sqlite.JDBC";

	/** The default folder of the file cache. */
	public static final String DEFAULT_CACHE_LOCATION = "%APPDATA%\\ExampleVendor\\CosmosDB Data Provider";

	private final Connection2 connection;
	private boolean open = false;

	public SessionManager(Connection2 connection) {
		this.connection = connection;
	}

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	/** The driver of the cache database: CacheDriver, else the SQLite driver of the file cache. */
	public String getCacheDriver() {
		String driver = connection.getProperty("CacheDriver");
		if (!StringUtils.isNullOrEmpty(driver)) {
			return driver;
		}
		return StringUtils.isNullOrEmpty(connection.getProperty("CacheConnection")) ? FILE_CACHE_DRIVER : null;
	}

	/** The connection string of the cache database: CacheConnection, else the SQLite file of the cache. */
	public String getCacheConnection() {
		String cacheConnection = connection.getProperty("CacheConnection");
		if (!StringUtils.isNullOrEmpty(cacheConnection)) {
			return cacheConnection;
		}
		if (!StringUtils.isNullOrEmpty(connection.getProperty("CacheDriver"))) {
			return null;
		}
		try {
			return "jdbc:sqlite:" + getDataPath();
		} catch (SqlException ex) {
			return null;
		}
	}

	/**
	 * The file of the cache: CacheLocation when it names a file (.db), else the file "CosmosDB.db" in the
	 * CacheLocation folder. "%APPDATA%" stands for the user's application data folder.
	 */
	public String getDataPath() throws SqlException {
		String location = connection.getProperty("CacheLocation");
		if (StringUtils.isNullOrEmpty(location)) {
			location = DEFAULT_CACHE_LOCATION;
		}
		location = expandFolders(location);
		File path = new File(location);
		if (!location.toLowerCase().endsWith(".db")) {
			path = new File(path, "CosmosDB.db");
		}
		File parent = path.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new SqlException("CacheException", "Cannot create the cache folder [" + parent + "].");
		}
		return path.getAbsolutePath();
	}

	private static String expandFolders(String location) {
		String home = System.getProperty("user.home");
		String appData = System.getenv("APPDATA");
		if (StringUtils.isNullOrEmpty(appData)) {
			appData = home + File.separator + ".config";
		}
		String result = location.replace("%APPDATA%", appData).replace("%HOME%", home);
		if (File.separatorChar == '/') {
			result = result.replace('\\', '/');
		}
		return StringUtils.normalizePath(result);
	}
}
