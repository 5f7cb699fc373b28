package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Opens the store a connection keeps a group of its tokens or credentials in (CredentialsLocation,
 * OAuthSettingsLocation, the provider's custom token stores): "externalToken://..." is the store the
 * host application gave the connection, "memory://name" a store held in memory for the process, and
 * any other value a properties file (a leading "~" is the user's home directory).
 */
class PropertyStoreFactory {

	private static final Hashtable<String, PropertyStore> MEMORY_STORES = new Hashtable<String, PropertyStore>();

	PropertyStore create(DbConnection context, String location) throws Exception {
		if (location.startsWith(StoreAccessor.EXTERNAL_TOKEN_PREFIX)) {
			PropertyStore store = context instanceof Connection2 ? ((Connection2) context).getTokenStore() : null;
			if (store == null) {
				throw new SqlException("ConnectionException", "No store is registered for the location " + location + ".");
			}
			return store;
		}
		if (location.regionMatches(true, 0, "memory://", 0, 9)) {
			synchronized (MEMORY_STORES) {
				PropertyStore store = MEMORY_STORES.get(location.toLowerCase());
				if (store == null) {
					store = new FileStore(null);
					MEMORY_STORES.put(location.toLowerCase(), store);
				}
				return store;
			}
		}
		String path = location;
		if (path.startsWith("~")) {
			path = System.getProperty("user.home") + path.substring(1);
		}
		return new FileStore(new File(path));
	}

	/** Properties kept in a file (written on each change), or only in memory when there is no file. */
	private static final class FileStore implements PropertyStore {
		private final File file;
		private final Properties values = new Properties();

		FileStore(File file) throws Exception {
			this.file = file;
			if (file != null && file.isFile()) {
				InputStream in = new FileInputStream(file);
				try {
					values.load(in);
				} finally {
					in.close();
				}
			}
		}

		public synchronized String getProperty(String key) {
			return values.getProperty(key);
		}

		public synchronized void setProperty(String key, String value) throws Exception {
			if (value == null) {
				values.remove(key);
			} else {
				values.setProperty(key, value);
			}
			save();
		}

		public void setIntProperty(String key, int value) throws Exception {
			setProperty(key, String.valueOf(value));
		}

		public synchronized void removeProperty(String key) throws Exception {
			values.remove(key);
			save();
		}

		public synchronized boolean hasProperty(String key) {
			return values.containsKey(key);
		}

		private void save() throws Exception {
			if (file == null) {
				return;
			}
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(file);
			try {
				values.store(out, null);
			} finally {
				out.close();
			}
		}
	}
}
