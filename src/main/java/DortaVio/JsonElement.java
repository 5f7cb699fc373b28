/*
 * Holds one JSON node: a node type, a name, raw value text, and a value type that decides how
 * appendValue writes that text. It also holds a Vector of child items of the subclass's type and
 * an owner reference. The full constructor checks the node and value types through their setters,
 * so a code out of range throws SqlException. When given a source vector, it passes each entry
 * through the abstract copyItem; otherwise it starts with an empty vector. The shorter
 * constructors pass null for a missing name or value and ROW_THREE as the value type.
 */
package DortaVio;

import java.util.Vector;

/**
 * A node of a JSON document.
 */

public abstract class JsonElement<T> {
   /**
    * These public copies of the JsonTypes codes are what the setters and appendValue compare
    * against.
    */
   public static int DEFAULT_NODE_TYPE = JsonTypes.DEFAULT_NODE_TYPE;
   public static int ROW_NONE = JsonTypes.ROW_NONE;
   public static int ROW_ONE = JsonTypes.ROW_ONE;
   public static int ROW_TWO = JsonTypes.ROW_TWO;
   public static int ROW_THREE = JsonTypes.ROW_THREE;
   public static int ROW_FOUR = JsonTypes.ROW_FOUR;
   public static int NO_LIMIT = JsonTypes.NO_LIMIT;
   public static int OPTION_16 = JsonTypes.OPTION_16;
   public static int OPTION_256 = JsonTypes.OPTION_256;
   public static int VALUE_TYPE_COUNT = JsonTypes.VALUE_TYPE_COUNT;
   private int nodeType;
   private String name;
   private String value;
   private int valueType;
   private Vector<T> items;
   private T owner;

   public JsonElement() throws SqlException {
      this(DEFAULT_NODE_TYPE, (String) null, (String) null, ROW_THREE);
   }

   public JsonElement(int nodeType) throws SqlException {
      this(nodeType, (String) null, (String) null, ROW_THREE);
   }

   public JsonElement(int nodeType, String name) throws SqlException {
      this(nodeType, name, (String) null, ROW_THREE);
   }

   public JsonElement(int nodeType, String name, String value) throws SqlException {
      this(nodeType, name, value, ROW_THREE);
   }

   public JsonElement(int nodeType, String name, String value, int valueType) throws SqlException {
      this(nodeType, name, value, valueType, (Vector<T>) null);
   }

   public JsonElement(int nodeType, String name, String value, int valueType, Vector<T> source) throws SqlException {
      this.setNodeType(nodeType);
      this.setName(name);
      this.setValue(value);
      this.setValueType(valueType);
      if (source != null) {
         this.items = new Vector<>(source.size());
         for (int index = 0; index < source.size(); ++index) {
            // Each source entry goes through the subclass's copyItem, so the subclass decides
            // whether the new node shares or duplicates the entries.
            Object copy = this.copyItem(source.get(index));
            this.items.add((T) copy);
         }
      } else {
         this.items = new Vector<>();
      }
   }

   public abstract T copyItem(T item) throws SqlException;

   /**
    * Returns the live vector, not a copy. addItem, removeItem and clearItems all go through this
    * getter, so a subclass that overrides it redirects them too.
    */
   public Vector<T> getItems() {
      return this.items;
   }

   public T getItem(int index) {
      return this.items.get(index);
   }

   public void addItem(T item) throws SqlException {
      this.getItems().add(item);
   }

   public void removeItem(int index) throws SqlException {
      this.getItems().remove(index);
   }

   public void clearItems() throws SqlException {
      this.getItems().clear();
   }

   public void setOwner(T owner) throws SqlException {
      this.owner = owner;
   }

   public T getOwner() {
      return this.owner;
   }

   public int getNodeType() {
      return this.nodeType;
   }

   public void setNodeType(int nodeType) throws SqlException {
      // Accepts only codes from 0 up to, but not including, ROW_TWO.
      if (nodeType >= 0 && nodeType < ROW_TWO) {
         this.nodeType = nodeType;
      } else {
         throw new SqlException("JsonElement Error", "Invalid JsonElement node type.");
      }
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) throws SqlException {
      // A null or empty name is stored as "". Every constructor calls this setter, so getName
      // never returns null.
      if (StringUtils.isNullOrEmpty(name)) {
         this.name = "";
      } else {
         this.name = name;
      }

   }

   public String getValue() {
      return this.value;
   }

   public void appendValue(StringBuilder builder) {
      // A null value or the OPTION_256 type writes the bare token null, whatever the node type.
      if (this.valueType != OPTION_256 && this.value != null) {
         // A ROW_FOUR value that is not empty goes through appendQuoted. An empty ROW_FOUR value
         // falls through to the final branch and is written as "".
         if (this.valueType == ROW_FOUR && !StringUtils.isNullOrEmpty(this.value)) {
            StringUtils.appendQuoted(this.value, builder);
         } else if (this.valueType != ROW_FOUR && this.nodeType != DEFAULT_NODE_TYPE || !"".equals(this.value)) {
            // OPTION_16 values are lower-cased, so a value such as TRUE is written as true.
            if (this.valueType == OPTION_16) {
               builder.append(this.value.toLowerCase());
            } else {
               builder.append(this.value);
            }
         } else {
            builder.append("\"\"");
         }
      } else {
         builder.append("null");
      }

   }

   public void setValue(String value) {
      this.value = value;
   }

   public int getValueType() {
      return this.valueType;
   }

   public void setValueType(int valueType) throws SqlException {
      // Valid value types run from 0 to VALUE_TYPE_COUNT - 1.
      if (valueType >= 0 && valueType < VALUE_TYPE_COUNT) {
         this.valueType = valueType;
      } else {
         throw new SqlException("JsonElement Error", "Invalid JsonElement value type.");
      }
   }
}
