package DortaVio;

/**
 * Node and value type codes of JsonElement.
 * Node types: 0 a named member (the default), 1 an array item.
 * Value types: 0 object, 1 array, 2 number, 3 raw text written as it is (the default),
 * 4 string (written quoted), 5 boolean (written in lower case), 6 null.
 */
final class JsonTypes {

   /** Node type of a named member. */
   static final int DEFAULT_NODE_TYPE = 0;

   static final int ROW_NONE = 0;
   static final int ROW_ONE = 1;

   /** Number of node types. */
   static final int ROW_TWO = 2;

   /** Value type of raw text, the default. */
   static final int ROW_THREE = 3;

   /** Value type of a string. */
   static final int ROW_FOUR = 4;

   /** No limit on the number of items. */
   static final int NO_LIMIT = -1;

   /** Value type of a boolean. */
   static final int OPTION_16 = 5;

   /** Value type of null. */
   static final int OPTION_256 = 6;

   /** Number of value types. */
   static final int VALUE_TYPE_COUNT = 7;

   private JsonTypes() {
   }
}
