/*
 * Supplies a pseudo column named "_ROW_NUMBER_" typed as an integer; its selector node produces
 * each row's value from the row builder's running total rather than from stored data.
 */
package DortaVio;

import java.sql.Types;
import java.util.List;

/**
 * Pseudo column returning the current row number.
 */
class RowNumberColumn extends PseudoColumn {

    /**
     * Holds Integer.MAX_VALUE until setRowNumber records a value.
     */
    private int rowNumber = Integer.MAX_VALUE;
    
    public RowNumberColumn(ColumnSpec2 columnDesc, Condition whereCond) {
        super(columnDesc, "_ROW_NUMBER_", whereCond);

        setNodes((StatusFlags)null, new RowNumberSelector(this));
    }

    @Override
    protected ColumnInfo createSelect(PushdownContext rowBuilder) throws Exception {
        return new ColumnDefinition2(-1, "", "", "", "", 
                        getColumnName(), getColumnLabel(),
                        Types.INTEGER, 0, 11, 0, 0, false, false, false, true, true, false,
                        false, null, null, null);
    }

    @Override
    protected JsonKey firstRowOf(List<JsonKey> keyList, Object attributes) throws Exception {
        // Both first-row methods return the first key, ignoring any attributes; an empty list
        // throws IndexOutOfBoundsException.
        return keyList.get(0);
    }

    @Override
    protected JsonKey firstRow(List<JsonKey> keyList) throws Exception {
        return keyList.get(0);
    }
    
    @Override
    public void setRowNumber(int number) {
        // The number is recorded only when the column has no source; otherwise the call has no
        // effect.
        if (getSource() == null) {
            this.rowNumber = number;
        }
    }
    
    @Override
    public int getRowNumber() {
        return this.rowNumber;
    }
    
    public class RowNumberSelector extends DescriptorNode {
        
        public RowNumberSelector(Condition whereCond) {
            // The base expression is a NULL literal; the actual value is computed in getRowValue.
            super(new LiteralValue(DataType.NULL, null), whereCond, null);
        }
        
        private RowNumberSelector(RowNumberSelector c) throws Exception {
            super(c);
        }
        
        @Override
        public void prepare(PushdownContext rowData) throws Exception {
            super.prepare(rowData);
        }
        
        @Override
        public JsonKey getRowValue(RowBuilder rowBuilder) throws Exception {
            // Boxes rowBuilder.getTotal() as an INTEGER column value, so the number reflects the
            // builder at the moment each row is read.
            return new ColumnValue(Integer.valueOf(rowBuilder.getTotal()), Types.INTEGER);
        }
        
        @Override
        protected AbstractDataColumn createCopy() throws Exception {
            // Copies go through the private copy constructor.
            return new RowNumberSelector(this);
        }
    }
    
}
