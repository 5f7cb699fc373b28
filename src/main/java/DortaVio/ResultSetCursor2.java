/*
 * Exposes an in-memory list of PropertyBag rows as a forward-only cursor. Column names and
 * positions come from the first row's column-index map, so every row is expected to share that
 * layout. An empty or null list yields no columns and zero rows. next moves a single current row
 * that the value getters read.
 */
package DortaVio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class ResultSetCursor2<T extends List<PropertyBag>> extends CursorBase {
   private T rows;
   private HashMap columnIndex;
   private String[] columnNames;
   private int rowCount;
   private int rowIndex = -1;
   private PropertyBag currentRow;

   public ResultSetCursor2(T rows) throws Exception {
      this.rows = rows;
      if (this.rows != null && this.rows.size() > 0) {
         this.rowCount = this.rows.size();
         this.columnIndex = this.getRow(0).getColumnIndex();
      } else {
         this.rowCount = 0;
         this.columnIndex = null;
      }

      this.columnNames = this.toKeyArray(this.columnIndex);
   }

   @Override
   public int findColumn(String name) {
      if (this.columnIndex == null) {
         return -1;
      } else if (this.columnIndex.containsKey(name)) {
         return (Integer)this.columnIndex.get(name);
      } else {
         name = name.toLowerCase();
         return this.columnIndex.containsKey(name) ? (Integer)this.columnIndex.get(name) : -1;
      }
   }

   @Override
   public boolean next() {
      // rowIndex starts at -1, so the first call lands on row 0. Once past the end, currentRow
      // still holds the last row.
      ++this.rowIndex;
      if (this.rowIndex < this.rowCount) {
         this.currentRow = this.getRow(this.rowIndex);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public String[] getColumnNames() {
      return this.columnNames;
   }

   @Override
   public int getRowCount() throws SqlException {
      return this.rowCount;
   }

   @Override
   public String getString(int column) throws SqlException {
      if (this.currentRow != null) {
         String value = (String) this.currentRow.getValue(column);
         // NULL_VALUE is a marker compared by identity and reported as SQL null.
         return NullMarkers.NULL_VALUE == value ? null : value;
      } else {
         return null;
      }
   }

   @Override
   public boolean hasValue(int column) throws SqlException {
      return this.currentRow != null && this.currentRow.getValue(column) == null ? false : true;
   }

   @Override
   public int readBytes(int column, byte[] buffer, int offset, int length) throws SqlException {
      throw ExceptionFactory.create("", "Not Implemented.", new Object[0]);
   }

   private PropertyBag getRow(int index) {
      return this.rows.get(index);
   }

   @Override
   public void close() throws SqlException {
      this.rows = null;
   }

   private String[] toKeyArray(HashMap map) {
      if (map != null) {
         Iterator keyIterator = map.keySet().iterator();
         String[] keys = new String[map.keySet().size()];

         int i;
         for(i = 0; keyIterator.hasNext(); ++i) {
            String key = (String)keyIterator.next();
            // Each key goes into the slot given by its index, so {"id"=0, "name"=1} gives ["id",
            // "name"]. The indexes must be distinct and run from 0 to size-1.
            keys[(Integer)map.get(key)] = key;
         }

         return keys;
      } else {
         return new String[0];
      }
   }
}
