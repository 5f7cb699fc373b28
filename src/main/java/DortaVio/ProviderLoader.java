package DortaVio;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the JDBC driver of a cache database from the jar files of a path (the ProviderPath
 * setting): a jar, a directory of jars, or several of them separated by semicolons.
 */
public class ProviderLoader extends URLClassLoader {
	private ProviderLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * @param path jar files or directories, separated by ';'
	 * @return a class loader over the jars, with the driver's loader as parent
	 * @throws MalformedURLException when a file name cannot be made a URL
	 */
	public static ProviderLoader load(String path) throws MalformedURLException {
		List<URL> urls = new ArrayList<URL>();
		for (String part : StringUtils.split(path, true, ';')) {
			if (part.length() == 0) {
				continue;
			}
			File file = new File(part);
			if (file.isDirectory()) {
				File[] jars = file.listFiles();
				if (jars != null) {
					for (File jar : jars) {
						if (jar.getName().toLowerCase().endsWith(".jar")) {
							urls.add(jar.toURI().toURL());
						}
					}
				}
				urls.add(file.toURI().toURL());
			} else {
				urls.add(file.toURI().toURL());
			}
		}
		return new ProviderLoader(urls.toArray(new URL[urls.size()]), ProviderLoader.class.getClassLoader());
	}
}
