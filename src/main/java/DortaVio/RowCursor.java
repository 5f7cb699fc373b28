/*
 * Forward-only cursor that pairs each row of a wrapped result set with rows from nested table
 * functions. For every source row the root functions are reset, and the cursor steps through their
 * rows before reading the next source row. Two stacks hold the functions: pending for those still
 * to be advanced, and done for those already on a row. Values come from the value providers,
 * either typed directly or as text converted by the column's handler.
 */
package DortaVio;

import java.sql.Types;
import java.util.Stack;

class RowCursor extends BaseCursor {

  private ResultSetWrapper source;
  private ValueProvider[] columns;
  private TableFunction[] roots;
  private boolean started;
  private Stack<TableFunction> pending;
  private Stack<TableFunction> done;
  private int rowIndex;
  private boolean convertDateTimeToGmt;

  public RowCursor(ResultSetWrapper source, DateRangeContext props, ValueProvider[] columns,
      TableFunction[] roots) throws Exception {
    super(props, null);
    this.source = source;
    this.columns = columns;
    this.roots = roots;
    this.started = true;
    this.pending = new Stack<TableFunction>();
    this.done = new Stack<TableFunction>();
    this.rowIndex = -1;
    this.columnMeta = createColumnMeta();
    initialize();
    this.convertDateTimeToGmt = props.getBoolean("convertdatetimetogmt", false);
  }

  @Override
  public boolean isScrollable() throws Exception {
    return false;
  }

  @Override
  public boolean next() throws Exception {
    // On the first call, reset reads the first source row, and a false from the source ends the
    // cursor. When advance runs out of function rows, started turns true, and reset moves to the
    // next source row and advances once.
    if (started && !reset()) {
      return false;
    }
    boolean success = advance();
    started = !success;
    if (started) {
      success = reset();
      if (success) {
        advance();
      }
    }
    if (success) {
      rowIndex++;
    }
    return success;
  }

  @Override
  public boolean seekRow(int row) throws Exception {
    return false;
  }

  @Override
  public void close() throws Exception {
    if (!closed) {
      source.close();
      super.close();
    }
  }

  @Override
  public int getRow() {
    return rowIndex;
  }

  @Override
  public int getRowCount() throws Exception {
    return source.getRowCount();
  }

  @Override
  public void setListener(WarningListener value) {
    source.setListener(value);
  }

  @Override
  public Object getObject(int ordinal) throws Exception {
    // -99 means no target type was given, so readValue falls back to the column's declared data
    // type.
    return getObject(ordinal, -99);
  }

  @Override
  public Object getObject(int ordinal, int targetType) throws Exception {
    return readValue(ordinal, targetType);
  }

  private Object readValue(int ordinal, int targetType) throws Exception {
    // An out-of-range ordinal yields null rather than an exception.
    if (ordinal < 0 || ordinal >= columns.length)
      return null;

    int size = 0;
    int sqlType;
    // -99 means the caller gave no target type
    if (targetType == -99) {
      sqlType = Types.VARCHAR;
    } else {
      sqlType = targetType;
    }

    if (ordinal > -1 && columnMeta != null) {
      ColumnInfo2 col = columnMeta[ordinal];
      if (targetType == -99)
        sqlType = col.getDataType();

      // Size is passed to the converter only for numeric and floating types; for every other type
      // it stays 0.
      switch (sqlType) {
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.FLOAT:
        case Types.DOUBLE:
          size = col.getSize();
      }
    }

    ValueProvider column = columns[ordinal];

    Object retVal;
    // A ready provider returns a typed value straight from the source; otherwise its text goes
    // through the column's converter.
    if (column.isReady()) {
      retVal = column.evaluateAt(source, sqlType);
    } else {
      String input = column.evaluateText(source);

      if (sqlType == -99) {
        sqlType = columnMeta[ordinal].getDataType();
      }

      try {
        retVal = columnHandlers[ordinal].converter.convert(input, sqlType, size, convertDateTimeToGmt);
      } catch (Exception e) {
        // For types whose conversion errors are ignored, the error is logged when the owner has a
        // log writer and the value becomes null; any other failure is rethrown.
        if (isConversionErrorIgnored(sqlType)) {
          LogWriter logger;
          if (owner != null && (logger = owner.getLogWriter()) != null)
            logger.log(0, "", WriteException.describe(e));
          retVal = null;
        } else
          throw e;
      }
    }
    return retVal;
  }

  /**
   * Reads the remaining rows into memory and closes the cursor: the rows under the cursor's
   * columns, as a result read forward or by position.
   */
  public EmptyResultBuilder.Result materialize() throws Exception {
    java.util.Vector<java.util.Vector<Object>> rows = new java.util.Vector<java.util.Vector<Object>>();
    try {
      while (next()) {
        java.util.Vector<Object> row = new java.util.Vector<Object>(columns.length);
        for (int i = 0; i < columns.length; i++) {
          row.add(getObject(i));
        }
        rows.add(row);
      }
    } finally {
      close();
    }
    return new EmptyResultBuilder(owner, null).setData(columnMeta, rows).build();
  }

  private ColumnInfo2[] createColumnMeta() throws Exception {
    ColumnInfo2[] cols = new ColumnInfo2[columns.length];
    for (int i = 0; i < cols.length; i++) {
      cols[i] = columns[i].getResult();
    }
    return cols;
  }

  /**
   * Pops exhausted functions off done, resets them and moves them to pending. It returns true as
   * soon as one on done still has a row, which it puts back.
   */
  private boolean fillPending() throws Exception {
    while (!done.empty()) {
      TableFunction func = done.pop();
      if (func.hasNext()) {
        done.push(func);
        return true;
      }
      func.resetCursor(false);
      pending.push(func);
    }
    return false;
  }

  private boolean advance() throws Exception {
    // An exhausted function is reset and returned to pending, and fillPending then looks for a
    // function on done that can move on.
    if (pending.empty() && !fillPending())
      return false;
    while (pending.size() > 0) {
      TableFunction next = pending.pop();
      if (!next.hasNext()) {
        next.resetCursor(false);
        pending.push(next);
        return fillPending();
      } else {
        done.push(next);
      }
    }
    return true;
  }

  /**
   * Reads the next source row, but resets and reloads every root whatever the result. The roots
   * are pushed in reverse, so roots[0] sits on top of pending and is advanced first.
   */
  private boolean reset() throws Exception {
    this.started = false;
    boolean result = this.source.next();
    pending.clear();
    done.clear();
    for (int i = roots.length - 1; i >= 0; i--) {
      roots[i].resetCursor(true);
      pending.push(roots[i]);
    }
    return result;
  }
}
