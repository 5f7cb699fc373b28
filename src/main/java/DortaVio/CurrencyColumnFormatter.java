package DortaVio;

import java.util.ArrayList;

/**
 * This class converts the values of the currency columns of a table.
 *
 */
public class CurrencyColumnFormatter extends TableProcessor {
  private ArrayList<String> currencyColumns = new ArrayList<String>();
  private String tableName;

  public CurrencyColumnFormatter(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Figure out which columns are currency columns and remember them
   * for future calls to formatCurrency()
   *
   * @param context
   * @throws SqlException
   */
  @Override
  public void loadCurrencyColumns(QueryContext2 context) throws SqlException {
    // Names are appended, not replaced, on each call.
    for (ColumnInfo2 column : ColumnCatalog.getColumns(context, tableName)) {
      // A missing attribute counts as false.
      if (StringUtils.toBoolean(column.getAttribute("iscurrency"), false)) {
        currencyColumns.add(column.getName());
      }
    }
  }


  /**
   * Converts the non-empty values of the currency columns
   * in the given row.
   *
   * @param row
   * @exception SqlException
   */
  @Override
  public void formatCurrency(PropertyBag row) throws SqlException {
    for (String column : currencyColumns) {
      // Empty values are left as they are. Only non-empty values get their control characters
      // stripped.
      if (!StringUtils.isEmpty(row.get(column))) {
        row.set(column, JdbcUtils.stripControlChars(row.get(column)));
      }
    }
  }
}
