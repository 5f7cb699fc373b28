/*
 * Runs an update statement in two phases. prepare configures the target and makes the request a
 * PATCH on the root path. run either calls executeCore when the query names no table, or passes
 * the table's definition to process. When a URL and an HTTP client are present, the request is
 * sent with this object as the row handler, so each returned row reaches onEvent. Results are then
 * applied to the column catalog, or written out as counts and rows.
 */
package DortaVio;

import java.util.Vector;

public abstract class AbstractUpdateCommand extends BaseOperation implements Command, Operation, RowHandler {

  protected Vector<PropertyBag> events = new Vector<PropertyBag>();
  protected ProcedureRunner session;
  protected String tableName;
  protected ColumnInfo2[] columns = null;
  protected boolean hasData = false;

  @Override
  public void execute(QueryContext2 target) throws SqlException {
    prepare(target);
    run();
  }

  @Override
  public void prepare(QueryContext2 target) throws SqlException {
    configure(target);
    httpMethod = "patch";
    path = "/";
  }

  @Override
  public void run() throws SqlException {
    if (statement.getQuery().getTable() == null) {
      executeCore();
    } else {
      tableName = statement.getQuery().getTable().getName();
      // In this class session is assigned only here, so a non-null session marks the table path;
      // onEvent and the final output step both branch on it.
      session = connection.getProcedureRunner();
      TableDefinition catalog = null;
      try {
        // An empty table name skips the lookup, so process receives a null catalog.
        if (StringUtils.isNullOrEmpty(tableName) == false) {
          catalog = session.describeTable(new TableRef2(tableName));
        }
      } catch (Exception ex) {
        // Any lookup failure is rethrown unchecked, keeping only the exception's message.
        throw new HttpRuntimeException(StringUtils.getExceptionMessage(ex));
      }
      process(catalog);
    }

    // Without a URL nothing is sent and nothing is written to the output.
    if (StringUtils.isNullOrEmpty(url)) {
      return;
    }

    if (httpClient != null) {
      request.setUrl(url);
      request.setPath(path);
      request.setMethod(httpMethod);
      send(httpClient, settings, this, request);
    }

    if (session != null) {
      ColumnCatalog.apply(columns, session, events);
    } else {
      // Collected rows are written after their count; with no rows, hasData alone reports a count
      // of one.
      if (results.size() > 0) {
        ResultWriter.writeCount(output, results.size());
        ResultWriter.writeRows(output, results);
      } else if (this.hasData) {
        ResultWriter.writeCount(output, 1);
      }
    }
  }

  @Override
  public abstract void executeCore() throws SqlException;

  @Override
  public void process(TableDefinition catalog) throws SqlException {
    throw new SqlException("Generic Update", "You must override this method.");
  }

  @Override
  public void handleEvent(PropertyBag row) throws SqlException {
    throw new SqlException("Generic Update", "You must override this method.");
  }

  @Override
  public void onEvent(PropertyBag row) throws SqlException {
    if (session != null) {
      handleEvent(row);
    } else {
      ignoreEvent(row);
    }
  }

  @Override
  public void ignoreEvent(PropertyBag row) throws SqlException {
    output.increment();
  }

  @Override
  public String getStatement() {
    return null;
  }
}
