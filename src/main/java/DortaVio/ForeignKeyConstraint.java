/*
 * Models a foreign key: the key columns go to the base class as FOREIGN_KEY, the referenced
 * TableRef2 is fixed at construction, and the referenced columns are set later through setColumns.
 * Until then getReferencedColumns returns null.
 */
package DortaVio;

public class ForeignKeyConstraint extends TableWithColumns {
   private final TableRef2 column;
   private ColumnList<ColumnRef> columns;

   public ForeignKeyConstraint(ColumnList<ColumnRef> keyColumns, TableRef2 column) {
      super(ConstraintType.FOREIGN_KEY, (ColumnList) keyColumns);
      this.column = column;
   }

   public void setColumns(ColumnList<ColumnRef> columns) {
      this.columns = columns;
   }

   public ColumnList<ColumnRef> getReferencedColumns() {
      return this.columns;
   }

   public TableRef2 getColumn() {
      return this.column;
   }
}
