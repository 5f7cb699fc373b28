/*
 * Per-column access contract: list column indexes, resolve names, test feature support and convert
 * values by index.
 */
package DortaVio;

public interface ColumnAccessor {
    ColumnIndex[] getColumnIndexes();
    String getColumnName(ColumnInfo2 columnInfo);
    boolean supportsFeature(ColumnInfo2 columnInfo, int feature);
    Object convertValue(Object value, ColumnInfo2 columnInfo, int index);
}
