/*
 * Maps string ids to class loaders in one process-wide table. An unknown id gets a FileClassLoader
 * on its first lookup, and later lookups return that same loader. One lock guards the table, so
 * the check, create and store steps run as one unit.
 */
package DortaVio;

import java.io.IOException;
import java.util.Hashtable;

class ClassLoaderRegistry {
  private static final ClassLoaderRegistry INSTANCE = new ClassLoaderRegistry();
  private Hashtable loaders = new Hashtable();
  private Object lock = new Object();

  public static ClassLoaderRegistry getInstance() {
    return INSTANCE;
  }

  public static void register(String id, ClassLoader loader) {
    getInstance().putLoader(id, loader);
  }

  public static ClassLoader getLoader(String id)
    throws IOException
  {
    return getInstance().getOrCreateLoader(id);
  }

  private ClassLoaderRegistry() {
  }

  public void putLoader(String id, ClassLoader loader) {
    synchronized (this.lock) {
      this.loaders.put(id, loader);
    }
  }

  public ClassLoader getOrCreateLoader(String id) throws IOException {
    synchronized (this.lock) {
      ClassLoader loader = (ClassLoader)this.loaders.get(id);

      if (loader == null) {
        // The new loader's parent is this class's own loader. putLoader takes the lock again while
        // it is already held, which Java monitors allow.
        loader = new FileClassLoader(id, getClass().getClassLoader());
        putLoader(id, loader);
      }

      return loader;
    }
  }
}
