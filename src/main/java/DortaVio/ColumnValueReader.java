/*
 * Base for readers that turn a string at a position into a value. init stores a column context and
 * left and right converters for subclasses. The static helpers fall back to ValueConverter.DEFAULT
 * when no date range context is given.
 */
package DortaVio;

public abstract class ColumnValueReader
{    
    protected ColumnInfo2 context;
    protected ValueConverter left, right;    
    public abstract Object evaluate(String s, int pos, int extra) throws SqlException;
    
    protected void init(ColumnInfo2 column, ValueConverter left, ValueConverter right) {
    	this.context = column;
    	this.left = left;
    	this.right = right;
    }
    
    protected static ValueConverter getLeft(DateRangeContext context) {
    	
        return context != null ? context.getLeftConverter() : ValueConverter.DEFAULT;
    }
    
    protected static ValueConverter getRight(DateRangeContext context) {
    	
        return context != null ? context.getRightConverter() : ValueConverter.DEFAULT;
    }
}
