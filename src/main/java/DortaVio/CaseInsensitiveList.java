/*
 * Keeps values in insertion order and drops any value whose string key matches an earlier key,
 * ignoring case. The case-insensitive TreeMap only records which keys have been seen.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CaseInsensitiveList<T> {

   /**
    * Dummy value to associate with an Object in the backing Map
    */
   private static final Object PRESENT = new Object();
   private Map<String, Object> keys = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
   private List<T> items = new ArrayList<T>();

   /**
    * Example: add("Id", a) then add("ID", b) keeps only a, because the two keys compare equal.
    */
   public void add(String val, T value) {
      if (!this.keys.containsKey(val)) {
         this.keys.put(val, PRESENT);
         this.items.add(value);
      }
   }

   public List<T> getItems() {
      return this.items;
   }
}
