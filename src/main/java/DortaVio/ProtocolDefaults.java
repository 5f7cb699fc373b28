/*
 * Holds a mutable default limit of 4; configure changes nothing.
 */
package DortaVio;

class ProtocolDefaults {
   public static int DEFAULT_LIMIT = 4;
   
   public static void configure(ProtocolHandler handler) {
   }
   
}
