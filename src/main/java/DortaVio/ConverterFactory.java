package DortaVio;

import java.sql.Types;

/**
 * Factory that produces value converters between different column data types.
 */
class ConverterFactory {
  /**
   * Returns the most suitable <code>ValueConverter</code> object
   * for conversion from <tt>sourceColumn</tt> type to <tt>targetColumn</tt> type.
   *
   * @param sourceColumn
   * @param targetColumn
   * @return Returns the most suitable <code>ValueConverter</code> object
   *         for conversion from <tt>sourceColumn</tt> type to <tt>targetColumn</tt> type.
   */
  public static ValueConverter createConverter(ColumnInfo2 sourceColumn, ColumnInfo2 targetColumn) throws Exception {
    int sourceDataType = sourceColumn.getType();
    int targetDataType = targetColumn.getType();

    // Only numeric, DATE, TIME and TIMESTAMP sources going to VARCHAR get a converter. Every other
    // pair returns null, which callers must handle.
    switch (sourceDataType) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.NUMERIC:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.DECIMAL:
        if (targetDataType == Types.VARCHAR) {
          return new NumericToStringConverter();
        } else {
          return null;
        }

      case Types.DATE:
        if (targetDataType == Types.VARCHAR) {
          return new DateToStringConverter();
        } else {
          return null;
        }

      case Types.TIME:
        if (targetDataType == Types.VARCHAR) {
          return new TimeToStringConverter();
        } else {
          return null;
        }

      case Types.TIMESTAMP:
        if (targetDataType == Types.VARCHAR) {
          return new TimestampToStringConverter();
        } else {
          return null;
        }

      default:
        return null;
    }
  }
}
