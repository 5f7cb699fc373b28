package DortaVio;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Named configuration settings read from a file or a stream: key/value pairs grouped
 * in sections, with defaults, a comment, a key/value separator and case sensitivity.
 */
public class ConfigSettingsBase implements Cloneable {

   private String name = "";
   private String filePath = "";
   private InputStream inputStream = null;
   private String encoding = "UTF-8";
   private Map<String, String> values = new Hashtable<String, String>();
   private Map<String, String> defaults = new Hashtable<String, String>();
   private boolean readOnly = false;
   private long lastModified = 0;
   private String[] sections = new String[0];
   private String comment = "";
   private boolean caseSensitive = false;
   private String separator = "=";
   private ConfigSettingsBase parent = null;
   private int timeout = 0;
   private Object listener = null;
   private Object source = null;
   private Object tag = null;

   public ConfigSettingsBase() {
   }

   public ConfigSettingsBase(String name) {
      setName(name);
   }

   public ConfigSettingsBase(String name, String filePath) {
      setName(name);
      setFilePath(filePath);
   }

   public ConfigSettingsBase(String name, InputStream input) {
      setName(name);
      setInputStream(input);
   }

   public String getName() { return name; }
   public void setName(String name) { this.name = name == null ? "" : name; }

   public String getFilePath() { return filePath; }
   public void setFilePath(String filePath) { this.filePath = filePath == null ? "" : filePath; }

   public InputStream getInputStream() { return inputStream; }
   public void setInputStream(InputStream inputStream) { this.inputStream = inputStream; }

   public String getEncoding() { return encoding; }
   public void setEncoding(String encoding) { this.encoding = encoding; }

   /** The values, keyed by "section/key" (or "key" outside a section). */
   public Map<String, String> getValues() { return values; }
   public void setValues(Map<String, String> values) { this.values = values; }

   /** The values used when a key is not set. */
   public Map<String, String> getDefaults() { return defaults; }
   public void setDefaults(Map<String, String> defaults) { this.defaults = defaults; }

   public boolean isReadOnly() { return readOnly; }
   public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

   /** Time the settings were last read or changed, in milliseconds. */
   public long getLastModified() { return lastModified; }
   public void setLastModified(long lastModified) { this.lastModified = lastModified; }

   public String[] getSections() { return sections; }
   public void setSections(String[] sections) { this.sections = sections; }

   public String getComment() { return comment; }
   public void setComment(String comment) { this.comment = comment; }

   public boolean isCaseSensitive() { return caseSensitive; }
   public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }

   public String getSeparator() { return separator; }
   public void setSeparator(String separator) { this.separator = separator; }

   /** Settings consulted for keys these settings do not have. */
   public ConfigSettingsBase getParent() { return parent; }
   public void setParent(ConfigSettingsBase parent) { this.parent = parent; }

   public int getTimeout() { return timeout; }
   public void setTimeout(int timeout) { this.timeout = timeout; }

   public Object getListener() { return listener; }
   public void setListener(Object listener) { this.listener = listener; }

   public Object getSource() { return source; }
   public void setSource(Object source) { this.source = source; }

   public Object getTag() { return tag; }
   public void setTag(Object tag) { this.tag = tag; }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
