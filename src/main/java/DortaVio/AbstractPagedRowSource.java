package DortaVio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Base row source that fetches rows page by page, using a cursor taken from
 * the next-page setting when paging is supported by the page provider.
 */
public abstract class AbstractPagedRowSource extends BaseRowSource implements StepHandler, Command, Operation {
  /**
   * Taken from the first row handled and kept after that; null until a row arrives.
   */
  protected HashMap columnMap;

  protected Hashtable parameters = new Hashtable();

  protected int rowCount = 0;

  protected String nextPageUrl;

  protected boolean pagingEnabled = false;

  protected PageProvider pageProvider;

  protected int pageSize;

  protected int rowsPerPage;

  protected String currentCursor;

  private boolean firstPage = true;

  public AbstractPagedRowSource() {
    super();
    columnMap = null;
  }

  @Override
  public void execute(QueryContext2 ctx) throws SqlException {
    // execute is step followed by begin, so the settings are read before the first page is
    // fetched.
    step(ctx);
    begin();
  }

  @Override
  public void step(QueryContext2 ctx) throws SqlException {
    prepare(ctx);

    // These overwrite whatever prepare set for the path and method.
    basePath = "/";
    method = "get";

    nextPageUrl = settings.getSetting("rows@next");

    pageProvider = (PageProvider) ctx.getAttribute("PageProvider");
    // PageSize sets both pageSize and rowsPerPage, with 500 as the fallback.
    pageSize = rowsPerPage = StringUtils.toInt(settings.getSetting("PageSize"), 500);
    // Paging needs a CursorPageProvider and a subclass that supports paging.
    pagingEnabled = (pageProvider instanceof CursorPageProvider) && this.supportsPaging();

  }

  @Override
  public void begin() throws SqlException {

    // fetchPage clears firstPage only when the provider loaded the page itself.
    fetchPage();

    // the provider loads the page itself in paging mode, so only dispatch otherwise
    if (firstPage) {
      dispatch(request, settings, this, writer);
    }
  }

  protected void fetchPage() throws SqlException {

    if (pagingEnabled) {
      // With paging and no next-page URL, the provider gets the page size and cursor and loads the
      // page. The method returns early, skipping finish and the column setup.
      if (StringUtils.isEmpty(nextPageUrl)) {
        ((CursorPageProvider) pageProvider).setPageSize(rowsPerPage);
        ((CursorPageProvider) pageProvider).setCursor(StringUtils.toInt(currentCursor, 0));
        pageProvider.load("foo");
        firstPage = false;
        return;
      } else {
        int[] pageNum = new int[1];

        // Otherwise the cursor is taken from the next-page URL; pageNum receives the extracted
        // page number.
        currentCursor = StringUtils.toStringValue(CursorPageProvider.extractCursor(nextPageUrl, pageNum));
      }
    } else {
      // Without paging, the cursor is the next-page URL, else the previous cursor, else "0".
      currentCursor = StringUtils.coalesce(nextPageUrl, StringUtils.coalesce(currentCursor, "0"));
    }

    if (queryState != null) {
      queryState.setPageSize(pageSize);
      queryState.setCursor(currentCursor);
      queryState.commit();
    }

    // finish runs after the paging state is committed and before the columns are processed.
    finish();

    String base = StringUtils.isEmpty(basePath) ? "" : basePath;

    for (int i = 0; i < columns.size(); i++) {
      ColumnInfo2 c = columns.get(i);

      // The aggregate path is prefixed with basePath.
      if (!StringUtils.isEmpty(c.getProperty("other:aggregate"))) {
        String aggregate = base + c.getProperty("other:aggregate");
        writer.setAggregate(c.getName(), aggregate);
      }

      String xpath = c.getProperty("other:delimitedxpath");

      if (!StringUtils.isEmpty(xpath)) {
        writer.setDelimitedXPath(c.getName(), xpath);
      }

      this.processColumn(c);
    }


    if (queryState != null) {
      Enumeration en = queryState.getClauses().keys();

      while (en.hasMoreElements()) {
        String key = (String) en.nextElement();

        FilterClause clause = queryState.getClauses().get(key);

        // For clauses whose column is marked mirror, the value is copied into a setting named
        // after the lowercased column name.
        if (clause.getColumn() != null && StringUtils.toBoolean(clause.getColumn().getProperty("other:mirror"), false)) {
          settings.setSetting(clause.getColumn().getName().toLowerCase(), clause.getValue());
        }
      }
    }

    settings.setSetting("usetransformsink", "true");
    settings.setSetting("transform:tableName", tableName);


    //set rawQuery and path.
    writer.setRawQuery(rawQuery);
    writer.setBasePath(basePath);
    writer.setMethod(method);

  }

  /**
   * Callback for custom processing of each column.
   */
  public void processColumn(ColumnInfo2 column) throws SqlException {
  }

  /**
   * Callback invoked once the paging state is set up, before the columns are processed.
   *
   * @throws SqlException
   */
  @Override
  public abstract void finish() throws SqlException;

  /**
   * Determines whether the object is able to be paged.
   */
  public boolean supportsPaging() throws SqlException {
    return true;
  }

  /**
   * Hook for subclasses; does nothing by default.
   */
  public void onFinish() throws SqlException {
  }

  /**
   * Callback for each row, invoked after onRowData.
   */
  public void onBeginRow(PropertyBag pb) throws SqlException {
  }

  /**
   * Callback with the row data, invoked first for each row.
   */
  public void onRowData(PropertyBag pb) throws SqlException {
  }

  /**
   * Callback at the end of processing a row.
   */
  public void onEndRow(PropertyBag pb) throws SqlException {
    this.rowSink.flush();
  }

  @Override
  public void handleRow(PropertyBag pb) throws SqlException {

    // Counts every row handled, including the first.
    rowCount++;

    if (columnMap == null) {
      columnMap = pb.getColumnMap();
    }

    // The order is onRowData, onBeginRow, onEndRow. onEndRow flushes rowSink, so an override that
    // does not call it also drops the flush.
    onRowData(pb);
    onBeginRow(pb);
    onEndRow(pb);
  }

  @Override
  public String getName() {
    return null;
  }
}
