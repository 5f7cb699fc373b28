package DortaVio;

/**
 * This class encapsulates properties of Edm type.
 */
public class EdmProperty extends AbstractCloneable {

  /**
   * Name of property.
   */
  private String name;

  /**
   * Prefix expression on property.
   */
  private String prefix;

  /**
   * The string value of property.
   */
  private String value;

  /**
   * Path of the element.
   */
  private String path;

  /**
   * Signifies the property has null value or not.
   */
  private boolean isNullValue;

  /**
   * Edm data type of the property.
   */
  private String edmType;

  public EdmProperty() {
  }

  public EdmProperty(String prefix, String value) {
    this.setPrefix(prefix);
    this.setValue(value);
  }

  public EdmProperty(String prefix, String value, String edmName) {
    this.setPrefix(prefix);
    this.setValue(value);
    this.setEdmType(edmName);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
    // The null flag is recomputed from every new value, which overrides an earlier setNullValue.
    isNullValue = EdmUtils.isNullLiteral(value);
  }

  public String getPath() {
    return path;
  }

  void setPath(String path) {
    this.path = path;
  }

  public boolean isNullValue() {
    return isNullValue;
  }

  public void setNullValue(boolean isNull) {
    isNullValue = isNull;
    if (isNullValue) {
      // Marking the property null clears the value to empty. Clearing the flag leaves the value as
      // it is.
      value = "";
    }
  }

  public String getEdmType() {
    return edmType;
  }

  public void setEdmType(String edmType) {
    this.edmType = edmType;
  }

  /**
   * Maps the Edm type of the property to a type code.
   */
  public int getTypeCode() {
    if (!StringUtils.isNullOrEmpty(edmType)) {
      // This is a substring match, so every type containing "Edm.Int" maps to 3 (for example
      // "Edm.Int16" and "Edm.Int64").
      if (edmType.indexOf("Edm.Double") >= 0 || edmType.indexOf("Edm.Float") >= 0 || edmType.indexOf("Edm.Int") >= 0) {
        return 3;
      }
      if (edmType.indexOf("Edm.Boolean") >= 0) {
        return 4;
      }
    }
    // A null or empty type, and any type not matched above, such as "Edm.String", gives 2.
    return 2;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
