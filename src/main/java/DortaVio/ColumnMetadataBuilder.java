/*
 * Collects column descriptions into a ResultColumnList as a column visitor calls addColumn,
 * numbering each column by its arrival order. Extended mode, set before columns are added, reports
 * every column as read-only and never as key or auto-increment.
 */
package DortaVio;

class ColumnMetadataBuilder implements ColumnVisitor {
   
   private ResultColumnList columns;
   private boolean      extendedMode = false;
   
   public ColumnMetadataBuilder() {
      columns = new ResultColumnList();
   }
   
   public void setExtendedMode(boolean v) {
      extendedMode = v;
   }
   
   /**
    * The owner defaults to the column info's table name but becomes the table reference's alias
    * when a table is passed; the name comes from the column itself unless it is a SqlFunction,
    * where the column info's name is kept.
    */
   @Override
   public void addColumn(QuerySource source, TableRef2 table, Column col, ColumnInfo2 cs) {
      String owner = cs.getTableName();
      String name = cs.getColumnName();
      
      if(table != null)
      {
         owner = table.getAlias();
      }
      
      if(!(col instanceof SqlFunction))
      {
         name = col.getName();
      }

      int ordinal = columns.size();
      columns.add(buildColumn(ordinal, cs, owner, name));
   }

   public ResultColumnList getColumns() {
      return columns;
   }

   /**
    * Both branches pass the name as both column name and label; they differ only in the read-only,
    * key and auto-increment flags.
    */
   private ColumnMeta buildColumn(int pos, ColumnInfo2 cs, String owner, String name) {
      if(extendedMode)
      {
         return new ColumnMeta(
            pos, 
            cs.getCatalogName(), 
            cs.getSchemaName(), 
            cs.getTableName(), 
            owner,
            name,
            name,
            cs.getDataType(), 
            cs.getDataTypeName(), 
            cs.getColumnSize(), 
            cs.getPrecision(), 
            cs.getScale(), 
            cs.isNullable(), 
            cs.getDescription(), 
            cs.isCaseSensitive(), 
            true,
            cs.isSearchable(), 
            false, 
            false, 
            cs.getDefaultValue(), 
            cs.getDisplaySize(), 
            MetadataUtil.getAttributes(cs));
      }
      else
      {
         return new ColumnMeta(
            pos, 
            cs.getCatalogName(), 
            cs.getSchemaName(), 
            cs.getTableName(), 
            owner,
            name,
            name,
            cs.getDataType(), 
            cs.getDataTypeName(), 
            cs.getColumnSize(), 
            cs.getPrecision(), 
            cs.getScale(), 
            cs.isNullable(), 
            cs.getDescription(), 
            cs.isCaseSensitive(), 
            cs.isReadOnly(), 
            cs.isSearchable(), 
            cs.isKey(), 
            cs.isAutoIncrement(), 
            cs.getDefaultValue(), 
            cs.getDisplaySize(), 
            MetadataUtil.getAttributes(cs));
      }
   }

}
