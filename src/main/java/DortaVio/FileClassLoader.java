package DortaVio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader over jar files and directories named by a path list
 * (entries separated by the platform's path separator).
 */
class FileClassLoader extends URLClassLoader {

  private final String id;

  public FileClassLoader(String id, ClassLoader parent) throws IOException {
    super(toUrls(id), parent);
    this.id = id;
  }

  /** The path list this loader was made for. */
  public String getId() {
    return id;
  }

  private static URL[] toUrls(String paths) throws IOException {
    String[] parts = paths.split(File.pathSeparator);
    URL[] urls = new URL[parts.length];
    for (int i = 0; i < parts.length; i++) {
      File f = new File(parts[i].trim());
      if (!f.exists()) {
        throw new FileNotFoundException("Class path entry not found: " + f.getPath());
      }
      urls[i] = f.toURI().toURL();
    }
    return urls;
  }
}
