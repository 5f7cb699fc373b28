package DortaVio;

import java.io.InputStream;

public class ConfigSettings extends ConfigSettingsBase {

   public ConfigSettings() {
      super();
   }

   /**
    * Create an instance with the given name
    *
    * @param name Name of the settings
    */
   public ConfigSettings(String name) {
      super(name);
   }

   /**
    * Create an instance using the specified configuration file
    *
    * @param name     Name of the settings
    * @param filePath Path of configuration file
    */
   public ConfigSettings(String name, String filePath) {
      super(name, filePath);
   }

   public ConfigSettings(String name, InputStream input) {
      super(name, input);
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // The clone is built property by property on a fresh instance. Only sections go through
      // StringCodec.copy; every other property is set straight from its getter. A property added
      // to the class needs a line here, or clones will lack it.
      ConfigSettings xcs = new ConfigSettings();
      xcs.setName(this.getName());
      xcs.setFilePath(this.getFilePath());
      xcs.setInputStream(this.getInputStream());
      xcs.setEncoding(this.getEncoding());
      xcs.setValues(this.getValues());
      xcs.setDefaults(this.getDefaults());
      xcs.setReadOnly(this.isReadOnly());
      xcs.setLastModified(this.getLastModified());
      xcs.setSections(StringCodec.copy(this.getSections()));
      xcs.setComment(this.getComment());
      xcs.setCaseSensitive(this.isCaseSensitive());
      xcs.setSeparator(this.getSeparator());
      xcs.setParent(this.getParent());
      xcs.setTimeout(this.getTimeout());
      xcs.setListener(this.getListener());
      xcs.setSource(this.getSource());
      xcs.setTag(this.getTag());
      return xcs;
   }

}
