package DortaVio;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An API profile (a .apip file): a zip archive of schema files (.rsd) and of the settings of the
 * profile (its .properties entries).
 */
public class ApiProfile implements ProfileSource {
	private final String path;
	private ZipFile archive;

	public ApiProfile(String path) {
		this.path = path;
	}

	private synchronized ZipFile open() throws Exception {
		if (archive == null) {
			archive = new ZipFile(new File(StringUtils.normalizePath(path)));
		}
		return archive;
	}

	@Override
	public Hashtable<String, String> getProperties() throws Exception {
		Hashtable<String, String> result = new Hashtable<String, String>();
		ZipFile zip = open();
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".properties")) {
				Properties properties = new Properties();
				InputStream in = zip.getInputStream(entry);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
				for (String name : properties.stringPropertyNames()) {
					result.put(name, properties.getProperty(name));
				}
			}
		}
		return result;
	}

	/** The names of the schemas of the profile (its .rsd entries, without the extension). */
	@Override
	public List<String> getNames() throws Exception {
		List<String> names = new ArrayList<String>();
		Enumeration<? extends ZipEntry> entries = open().entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			String name = entry.getName();
			if (!entry.isDirectory() && name.toLowerCase().endsWith(".rsd")) {
				int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
				names.add(name.substring(slash + 1, name.length() - 4));
			}
		}
		return names;
	}

	@Override
	public String find(String name, boolean caseSensitive) throws Exception {
		ZipFile zip = open();
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			String entryName = entry.getName();
			int slash = Math.max(entryName.lastIndexOf('/'), entryName.lastIndexOf('\\'));
			String fileName = entryName.substring(slash + 1);
			if (!entry.isDirectory() && (caseSensitive ? fileName.equals(name) : fileName.equalsIgnoreCase(name))) {
				InputStream in = zip.getInputStream(entry);
				try {
					java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					return new String(out.toByteArray(), "UTF-8");
				} finally {
					in.close();
				}
			}
		}
		return null;
	}

	@Override
	public String toProfileString(boolean fullyQualified) {
		return fullyQualified ? StringUtils.normalizePath(path) : new File(path).getName();
	}

	@Override
	public synchronized void close() {
		if (archive != null) {
			try {
				archive.close();
			} catch (java.io.IOException ex) {
				// the profile is left anyway
			}
			archive = null;
		}
	}
}
