package DortaVio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class that reads JSON rows using a stream-based parser. The parser creates flattened rows and is used with
 * caching disabled so that the input can be streamed.
 */
public class JsonStreamRowReader extends BaseRowReader implements RowEventListener, CharSource {
  /** The attribute containing the name of a column item in the Column Name Element. */
  public static String COLUMN_NAME_ATTRIBUTE = "columnname";
  /**
   * mode becomes MODE_MAP when a row path is reached with unfixed columns; emitColumns then builds
   * a name-to-index map.
   */
  public static int MODE_NONE = 0;
  public static int MODE_MAP = 1;

  /** The columns used to populate the row when a target path is not identified.*/
  protected Vector<String> columnNames = new Vector<String>();

  /** Optional row path supporting path mapping for columns.*/
  protected String columnRepeatElement = null;

  /** The column path containing the name of the column of an object column item.*/
  protected String columnNameElement = null;

  /** The parsing settings for identifying rows. This must be the full path to rows. */
  protected String rowPath = null;

  /** The parsing settings for identifying column mapping. */
  protected String columnPath = null;

  /** Maps column paths to column names.*/
  protected Hashtable columnMap = null;
  /** Maps discovered column names to expanded names.*/
  protected Hashtable nameMap = null;

  /** The name of the attribute containing the column name for rows with dynamic columns and the Column Name Element  */
  private String columnNameAttr = COLUMN_NAME_ATTRIBUTE;

  /** The prefix to assign to all names. */
  private String namePrefix = null;

  /** The input object format: standard or lines. */
  protected int inputFormat = 0;

  /** The target document path to the row for which column are named. */
  protected PathStack rowStack = new PathStack();

  /** The target document path to the row for which column are named. */
  protected PathStack columnStack = new PathStack();

  /** The current value encountered when processing the stream. */
  protected String currentValue = null;

  /** A tracker to evaluate nested objects. */
  private ObjectDepthTracker depthTracker = new ObjectDepthTracker();

  /** The raw value pending for the depth tracker. */
  private String pendingValue = null;

  /** The current element path. */
  protected StringBuilder textBuffer = new StringBuilder(1024);

  /** Positions in the text buffer where the identity of nested items are identified. */
  private int[] textMarks = new int[64];

  /** The index of the last item in the text mark array. */
  private int textIndex = -1;

  /** A flag identifying that a column map has been specified. */
  protected boolean hasColumnMap = false;
  /** A flag identifying that a name map has been specified. */
  protected boolean hasNameMap = false;

  /** The request mode. */
  private int mode = MODE_NONE;

  /** A flag identifying that the columns have been fixed. */
  boolean columnsFixed = false;

  /** The current column index to generate column names. */
  int columnIndex = -1;

  /** The depth of the current row. */
  int rowDepth = 0;

  /** A flag identifying if a nested row path has been set. */
  boolean nestedRowPath = false;

  /** Indicates that an array was opened within an active row. */
  protected boolean pendingArrayEnd = false;

  /** A cache of paths already found to be matched. */
  protected Hashtable resolvedPaths = new Hashtable();

  /** A flag used to track when we are in an object. */
  protected boolean inObject = false;

  /** The context used to create rows. */
  protected RowContext context;

  /** The parser raising the events. */
  protected JsonStreamParser parser;

  /** The current row handler. */
  protected RowHandler handler;
  /** A flag used to track when we are in an array. */
  protected boolean inArray = false;

  /**
   * Creates a new JSON row reader.
   * @param context The object cache used to generate the JSON items.
   * @throws SqlException Thrown when the context is not specified.
   */
  public JsonStreamRowReader(RowContext context) throws SqlException {
    // Every emitted row comes from context.newRow().
    if (context == null) {
      throw new SqlException("JsonStreamRow", "The context must be specified for JsonStreamRow to create items.");
    }
    this.context = context;
  }

  /**
   * Reads the provided text into a JSON model.
   * @param text The text to parse into a model.
   * @throws SqlException Thrown when an error occurs.
   */
  public void read(String text) throws SqlException {
    prepare();
    parseString(text);
    endRead();
  }

  /**
   * Prepares the reader for parsing.
   * @throws SqlException Thrown when the parser cannot be created.
   */
  public void prepare() throws SqlException {
    parser = new JsonStreamParser(this);
    parser.setCaching(false);
    parser.setOption("CacheContent=False");
    parser.setOption("TrackNameStackIndexes=True");
    // onEnd reads the closing element's depth and names from the parser, so the end event must
    // arrive before the parser's stack shrinks.
    parser.setOption("FireEndElementBeforeStackUpdate=True");
    parser.setOption("Charset=" + charset);
    parser.setOption("InputFormat=" + inputFormat);
    // Without a repeat element the column names are required; otherwise the name element defaults
    // to the repeat element.
    if (StringUtils.isEmpty(columnRepeatElement)) {
      if (columnNames.size() == 0) {
        throw new SqlException("JsonStreamRow", "Either a ColumnRepeatElement or the Column Name Vector must be specified.");
      }
    } 
    else if (StringUtils.isEmpty(columnNameElement)) {
      columnNameElement = columnRepeatElement;
    }

    if (StringUtils.isEmpty(rowPath)) {
      rowPath = "/json";
    }
    rowStack.reset();
    columnStack.reset();
    if (columnNames.size() > 0) {
      columnsFixed = true;
    } 
    // The handlers test names against the bracket characters, which arrive only with bracket
    // events on.
    parser.setOption("FireEventsOnBrackets=True");
    // Recomputed from the built map, not from the mapping given to setColumnMap.
    hasColumnMap = columnMap != null && columnMap.size() > 0;
  }

  /**
   * Parses a string of text.
   * @param text The text to parse
   * @throws SqlException Thrown when an error occurs.
  */
  public void parseString(String text) throws SqlException{
    beginRead();
    initRead();
    parser.setInput(text);
    try {
      parser.execute();
    }
    catch (Exception x) {
      // Only "Invalid JSON" messages become the expected-JSON error; other failures become a
      // SqlException with code 500.
      if (StringUtils.exceptionMessage(x).contains("Invalid JSON")) {
        throw ErrorFactory.create("500", "{0} Expected json, but could not parse the response.", new Object[]{StringUtils.exceptionMessage(x)});
      }
      else {
        throw new SqlException("500", StringUtils.exceptionMessage(x));
      }
    }
  }

  /**
   * Parses a block of characters from a buffer.
   * @param text The text to parse
   * @param offset The offset where parsing should start
   * @param length The number of characters to parse.
   * @throws SqlException Thrown when an error occurs.
  */
  public void parseChars(char[] text, int offset, int length) throws SqlException {
    beginRead();
    initRead();
    try {
      parser.parse(text, offset, length);
    } 
    catch (Exception x) {
      if (StringUtils.exceptionMessage(x).contains("Invalid JSON")) {
        throw ErrorFactory.create("500", "{0} Expected json, but could not parse the response.", new Object[]{StringUtils.exceptionMessage(x)});
      }
      else {
        throw new SqlException("500", StringUtils.exceptionMessage(x));
      }
    }
  }

  /**
   * Ends reading.
   * @throws SqlException Thrown when an error occurs.
   */
  public void endRead() throws SqlException {
    columnStack.reset();
    beginRead();
  }

  /**
   * Sets the row handler.
   * @param handler The row handler.
  */
  public void setHandler(RowHandler handler) {
    this.handler = handler;
  }

  /** Sets the column repeat element path.
   * @param path The element path.
  */
  public void setColumnRepeatElement(String path) {
    columnRepeatElement = normalizePath(path);
  }

  /** Sets the column name element path.
   * @param path The element path.
  */
  public void setColumnNameElement(String path) {
    columnNameElement = normalizePath(path);
  }

  /**
   * Sets the name of the attribute containing the column name for rows with dynamic columns and the Column Name Element.
   * @param name The name of the attribute.
   */
  public void setColumnNameAttr(String name) {
    columnNameAttr = name;
  }

  /**
   * Sets the prefix to assign to all names.
   * @param namePrefix The prefix to assign to all names.
   */
  public void setNamePrefix(String namePrefix) {
    this.namePrefix = namePrefix;
  }

  /** Sets the mapping of column names to expanded names.
   * @param mapping The column name map.
   * @throws SqlException Thrown if the mapping cannot be set.
  */
  public void setNameMap(Hashtable mapping) throws SqlException {
    nameMap = mapping;
    hasNameMap = nameMap != null && nameMap.size() > 0;
  }

  /** Sets the columns that should be used.
   * @param names The column names.
  */
  public void setColumns(Vector<String> names) {
    columnNames = names;
    if (columnNames != null && columnNames.size() > 0) {
      columnsFixed = true;
    }
  }

  /**
   * Sets the path that identifies each row.
   * @param path The row path.
   */
  public void setRowPath(String path) {
    rowPath = normalizePath(path);
    // Only a separator after the first character counts. The full path becomes the column path,
    // and rowPath keeps everything up to and including the last separator.
    if (rowPath.indexOf(PATH_SEPARATOR) > 0) {
      setColumnPath(rowPath);
      rowPath = rowPath.substring(0, rowPath.lastIndexOf(PATH_SEPARATOR) + 1);
      nestedRowPath = true;
    }
    else {
      nestedRowPath = false;
    }
  }

  /**
   * Sets the path of a column in the row that contained the column.
   * @param path The column path.
   */
  public void setColumnPath(String path) {
    columnPath = normalizePath(path);
  }

  /** Sets the mapping of column names to names.
   * @param mapping The column name map.
   * @throws SqlException Thrown if the mapping cannot be set.
  */
  public void setColumnMap(Hashtable mapping) throws SqlException {
    columnMap = buildMapping(mapping, ignoreCase);
    hasColumnMap = mapping != null && mapping.size() > 0;
  }

  /**
   * When true, column with an empty value should not be generated.
   * @param value A value indicating whether an empty value should be generated.
   */
  public void setIgnoreEmpty(boolean value) {
    columnStack.setIgnoreEmpty(value);
  }

  /**
   * An optional limit to restrict the number of rows to parse.
   * @param limit The response row limit.
   */
  public void setLimit(int limit) {
    columnStack.setLimit(limit);
  }

  /**
   * The element to use as the row if no other columns are set.
   * @param rowElementName The default row element name.
   */
  public void setRowElement(String rowElementName) {
    columnStack.setRowElement(rowElementName);
  }

  /**
   * An optional index to assign to the row name
   * @param rowIndex The index used to name the row.
   */
  public void setIndex(int rowIndex) {
    columnStack.setIndex(rowIndex);
  }

  /**
   * The separator to use when tracking paths.
   * @param separator The separator.
   */
  public void setSeparator(char separator) {
    columnStack.setSeparator(separator);
  }

  /**
   * The suffix string to append to each row element name.
   * @param rowSuffix The string to append to each row element.
   */
  public void setRowSuffix(String rowSuffix) {
    columnStack.setSuffix(rowSuffix);
  }

  /**
   * When true, track nested object to detect when we are processing an object item.
   * @param value A value indicating whether an object should be tracked.
   */
  public void setTrackObjects(boolean value) {
    depthTracker.setEnabled(value);
  }

  /**
   * Sets the input format.
   * @param format The input format.
   */
  public void setInputFormat(String format) {
    // format must not be null. The four line-delimited names match case-insensitively, and
    // anything else selects the standard format.
    if (format.equalsIgnoreCase("ldjson") || format.equalsIgnoreCase("ndjson") || format.equalsIgnoreCase("jsonl") || format.equalsIgnoreCase("jsonlines")) {
      inputFormat = FORMAT_LINES;
    } 
    else {
      inputFormat = FORMAT_STANDARD;
    }
  }

  /**
   * Handles a value.
   * @param value The value.
   */
  @Override
  public void onValue(String value) {
    // After the first recorded error every event is ignored, so that error is the one kept.
    if (error != null) {
      return;
    }

    try {
      // State 5 yields null and state 2 a decoded value. Other states keep the raw text, which is
      // also what the tracker receives.
      if (parser.getState() == 5) {
        currentValue = null;
      }
      else if (parser.getState() == 2) {
        currentValue = StringUtils.decode(value, true);
      }
      else {
        currentValue = value;
      }
      if (!depthTracker.isEmpty()) {
        pendingValue = value;
      }
      pendingArrayEnd = false;
    }
    catch (Exception x) {
      error = x;
    }
  }

  /**
   * Handles the start of a Json structure.
   * @param name The name of the object.
   */
  @Override
  public void onBegin(String name) {
    if (error != null) {
      return;
    }
    pendingArrayEnd = false;

    try {
      if (textIndex == textMarks.length - 1) {
        growMarks();
      }
      
      inObject = false;
      inArray = false;
      if (name.equals("{")) {
        inObject = true;
      }
      else if (name.equals("[")) {
        inArray = true;
      }
      else {
        pushText("/" + name);
      }
  
      if (inObject || inArray) {
        // Pending repeat-element rows are emitted while columns are not fixed. Otherwise, pending
        // column rows are emitted if no column row is open.
        if (!rowStack.isActive() && !columnsFixed) {
          emitRowPaths();
        }
        else if (!columnStack.isActive()) {
            emitColumns();
        } 
        
        String path = textBuffer.toString();
        // After prepare, columnsFixed is true whenever columnRepeatElement is empty, so equals is
        // only reached with a repeat element set.
        if (!columnsFixed && columnRepeatElement.equals(path)) {
          rowStack.push(path);
        }   
        else {
          if (nestedRowPath) {
            path = resolvePath(path);
          }
          if (rowPath.equals(path)) {
            columnStack.push(path);
            // With getDepth() at 3, an array start gives rowDepth 2 and an object start gives 1.
            // onEnd reads item indexes at this depth.
            rowDepth = parser.getDepth() - 1;
            if (inObject) {
              --rowDepth;
            }
            // Tracking starts only when nothing is tracked and isArrayItem holds one level up.
            // Each start advances columnIndex.
            if (depthTracker.isEmpty() && isArrayItem(parser, parser.getDepth() - 1)) {
              depthTracker.pushName(path);
              ++columnIndex;
            }
            if (!columnsFixed) {
              mode = MODE_MAP;
            }
          }
        }
        
        if (inArray) {
          if (columnStack.isActive()) {
            pendingArrayEnd = true;
          }
        }
        // Each bracket opened inside a tracked item is recorded, so onEnd can pair it with
        // popArray or popObject.
        if (!depthTracker.isEmpty()) {
          if (inArray) {
            depthTracker.pushArray(parser.getNameAt(parser.getDepth() - 2));
          }
          else if (inObject) {
            depthTracker.pushObject(parser.getNameAt(parser.getDepth() - 2));
          }
        }
      }
      currentValue = null;
    }
    catch (Exception x) {
      error = x;
    }
  }

  /**
   * Handles the end of a json structure.
   * @param name The name of the object.
   */
  @Override
  public void onEnd(String name) {
    if (error != null) {
      return;
    }
    boolean parsingField = false;
    int depth = parser.getDepth() - 1;
    try {
      // Brackets inside a tracked item are matched against the tracker. A completed item becomes
      // one column and the event ends there, with finally still clearing pendingValue.
      if (!depthTracker.isEmpty()) {
        if (name.equals("]")) {
          depthTracker.popArray();
          if (depthTracker.isComplete()) {
            addColumn(depthTracker.getName(), depthTracker.getValue());
            depthTracker.clearRow();
            return;
          }
        }
        else if (name.equals("}")) {
          depthTracker.popObject();
          if (depthTracker.isComplete()) {
            addColumn(depthTracker.getName(), depthTracker.getValue());
            depthTracker.clearRow();
            return;
          }
        }
        else if (!(!StringUtils.isEmpty(name) && (parser.getState() == 0 || parser.getState() == 1))) {
          if (!depthTracker.isComplete()) {
            depthTracker.addValue(name, pendingValue);
          }
        }
      }
    }
    catch (Exception x) {
      error = x;
    }
    finally {
      pendingValue = null;
    }
    
    String path = textBuffer.toString();
    // Closing brackets and the top-level end do only row bookkeeping and add no column.
    if (name.equals("}") || name.equals("]") || depth == 0) {
      try {
        // Closing the repeat element emits its rows. Names are then fixed unless a separate name
        // element is set.
        if (rowStack.isActive() && path.equals(rowStack.current())) {
          rowStack.pop();
          emitRowPaths();
          if (StringUtils.isEmpty(columnNameElement) || columnNameElement.equals(columnRepeatElement)) {
            columnsFixed = true;
          }
        }
        else if (columnStack.isActive() && ((nestedRowPath && StringUtils.matchesPath(columnStack.current(), path + "/" + PATH_SEPARATOR)) || columnStack.current().equals(path))) {
          // With a column path set, a closing object fills a slot instead of ending the row. A
          // columnIndex of -1 and a parser index of 0 give columnIndex 0 and a null column.
          boolean emptyItem = !StringUtils.isEmpty(columnPath) && name.equals("}");
          if (emptyItem) {
            if (columnIndex < parser.getIndexAt(rowDepth)) {
              ++columnIndex;
              addColumn(columnPath, null);
            }
          }
          else {
            // Resetting to -1 makes the next row's first item index 0.
            columnStack.pop();
            columnIndex = -1;
            // pendingArrayEnd lasts only until the next value or begin, so here it marks an array
            // in an active row that closed empty. The column stack then moves to its next entry.
            if (pendingArrayEnd && !columnStack.isActive() && columnStack.hasNext() && !isArrayClosing(parser, depth)) {
              columnStack.next();
            }
          }
        }
        else if (rowStack.hasNext()) {
          emitRowPaths();
        }
        pendingArrayEnd = false;
        // At the top level, pending column rows are flushed and the last path segment is dropped.
        if (depth == 0) {
          emitColumns();
          popText();
        }
      }
      catch (Exception x) {
        error = x;
      }
      return;
    }
    else if (StringUtils.isEmpty(name)) {
      parsingField = true;
      if (rowStack.isActive() && path.equals(rowStack.current())) {
        try {
          rowStack.pop();
          emitRowPaths();
          rowStack.push(path);
        }
        catch (Exception x) {
          error = x;
        }
      }
      else if (columnStack.isActive()) {
        ++columnIndex;
      }
    }
    else if (columnStack.isActive() && !StringUtils.isEmpty(columnPath)) {
      if (nestedRowPath && StringUtils.matchesPath(columnPath, path)) {
        ++columnIndex;
      }
      else if (columnPath.equals(path)) {
        ++columnIndex;
      }
      else {
        popText();
        return;
      }
    }
  
    if (!columnsFixed && !parsingField && path.equals(columnRepeatElement)) {
      if (!rowStack.isActive() && columnNames.size() == 0) {
        // On the first close of the repeat element with no names yet, the row is tracked at its
        // parent instead, e.g. "/json/cols/name" becomes "/json/cols".
        columnRepeatElement = columnRepeatElement.substring(0, columnRepeatElement.lastIndexOf('/'));
        rowStack.push(columnRepeatElement);
      }
      else {
        columnsFixed = true;
      }
    }
  
    if (!parsingField && (parser.getState() == 1 || parser.getState() == 0)) {
      popText();
      return;
    }
  
    try {
      if (addCurrent() && !depthTracker.isEmpty()) {
        depthTracker.clearRow();
      }
    }
    catch (Exception x) {
      error = x;
    }
      
    currentValue = null;
    // A field inside an array keeps its path for the following items.
    if (!parsingField || !parser.getNameAt(depth).equals("[")) {
      popText();
    }
  }

  /**
   * Handles events on a line.
   * @param y The event argument.
   * @param text The text for the line.
   */
  @Override
  public void onEvent(int y, String text) {
  }

  /**
   * Handles a comment.
   * @param text The text for the line.
   */
  @Override
  public void onComment(String text) {
  }

  /**
   * Handles an entity.
   * @param entity The name or value of the entity.
   */
  @Override
  public void onEntity(String entity)  {
  }

  /**
   * Handles the start event.
   */
  @Override
  public void onStart() {
  }

  /**
   * Handles the finish event.
   */
  @Override
  public void onFinish() {
  }

  /**
   * Adds the current collected text as a column.
   * @return True if the column was added; otherwise, false
   * @throws SqlException Thrown if the parser set up is invalid.
   */
  protected boolean addCurrent() throws SqlException {
    return addColumn(textBuffer.toString(), currentValue);
  }

  /**
   * Adds the current collected text as a column.
   * @param path The path to the column.
   * @param value The column value.
   * @return True if the column was added; otherwise, false
   * @throws SqlException Thrown if the parser set up is invalid.
   */
  protected boolean addColumn(String path, String value) throws SqlException {
    if (rowStack.isActive()) {
      // The name comes from currentValue, not the value argument. A name map entry wins over the
      // prefix; otherwise prefix "a" turns "id" into "a:id".
      if (columnNameElement.equals(path)) {
        String name = currentValue;
        if (hasNameMap && nameMap.containsKey(name)) {
          name = (String) nameMap.get(name);
        }
        else if (!StringUtils.isEmpty(namePrefix)) {
          name = namePrefix + ":" + name;
        }
        columnNames.add(name);
        rowStack.add(path, columnNameAttr, name);
      }
      else {
        rowStack.add(path, value);
      }
      return true;
    }
    else if (hasColumnMap && columnMap.containsKey(path)) {
      columnStack.add(path, (String) columnMap.get(path), value);
      return true;
    }
    else if (columnStack.isActive() && (depthTracker.isEmpty() || depthTracker.isComplete())) {
      if (!columnsFixed) {
        // Unfixed keys are the path plus the index, e.g. "/json/x" at index 2 gives "/json/x[2]".
        columnStack.add(path  + "[" + columnIndex + "]", value);
      }
      else {
        // The index must lie in 0 to size - 1; index 3 against 3 names throws.
        if (columnIndex >= 0 && columnIndex < columnNames.size()) {
          if (nestedRowPath && !StringUtils.isEmpty(columnPath)) {
            String prefixedPath = columnPath + "[" + columnIndex + "]";
            columnStack.add(prefixedPath, columnNames.get(columnIndex), value);
          }
          else {
            columnStack.add(path + "[" + columnIndex + "]", columnNames.get(columnIndex), value);
          }
        }
        else {
          throw new SqlException("JsonStreamRow", "Invalid column index (" + columnIndex + ") for the identified columns (size = " + columnNames.size() + ").");
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Appends text nodes.
   * @param text The text node to append.
   */
  protected void pushText(String text) {
    // Marks hold the buffer length before each append. Pushes and pops must pair, since popText at
    // textIndex -1 throws ArrayIndexOutOfBoundsException.
    ++textIndex;
    textMarks[textIndex] = textBuffer.length();
    textBuffer.append(text);
  }

  /**
   * Removes the last range of text.
   */
  protected void popText() {
    textBuffer.setLength(textMarks[textIndex]);
    --textIndex;
  }

  /**
   * Commits the rows collected for the column repeat element.
   * @throws SqlException Thrown if the parser set up is invalid.
   */
  private void emitRowPaths() throws SqlException {
    // Each pending row path becomes a complete row keyed by that path. The row is committed to the
    // context or handed to the handler.
    while (rowStack.hasNext()) {
      ResultRow row = context.newRow();
      row.setComplete(true);
      row.setKey(rowStack.next());
      row.setColumns(rowStack.getValues());
      if (handler == null) {
        context.commit();
      }
      else {
        handler.onRowPath(context);
      }
    }
  }

  /**
   * Commits a row set for a column item.
   * @throws SqlException Thrown when a rows cannot be committed.
   */
  private void emitColumns() throws SqlException {
    // Until columns are fixed, pending rows stay in the stack.
    if (!columnsFixed) {
      return;
    }
    while (columnStack.hasNext()) {
      ResultRow row = context.newRow();
      row.setComplete(true);
      row.setKey(columnStack.next());
      if (mode == MODE_MAP) {
        // Names map to their index. When values outnumber names, mapped columns present in the
        // values are added, lowercased under ignoreCase.
        HashMap map = new HashMap();
        for (int i = 0; i < columnNames.size(); ++i) {
          map.put(columnNames.get(i), i);
        }
        if (hasColumnMap && columnStack.getValues().size() > columnNames.size()) {
          Enumeration keys = columnMap.keys();
          while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String mapKey = ignoreCase ? ((String) columnMap.get(key)).toLowerCase() : (String) columnMap.get(key);
            if (columnStack.getValues().containsKey(mapKey)) {
              map.put(mapKey, (Integer) columnStack.getValues().get(mapKey));
            }
          }
        }
        row.setColumns(map);
        columnStack.setColumnMap(map);
      }
      row.setColumns(columnStack.getValues());

      if (handler == null) {
        context.commit();
      }
      else {
        handler.onRow(context);
      }
    }
  }

  /**
   * Grows the buffer containing the text buffer marks.
   */
  private void growMarks() {
    // Doubles the array, e.g. 64 to 128, copying entries 0 to textIndex.
    int[] marks = new int[textMarks.length * 2];
    for (int i = 0; i <= textIndex; ++i) {
      marks[i] = textMarks[i];
    }
    textMarks = marks;
  }

  /**
   * Called to find the closest matching path with this reader instance.
   * @param path the path to the data item.
   * @return The (potentially shortened) matching path.
   * @throws Exception Thrown for parsing errors.
   */
  private String resolvePath(String path) throws Exception {
    if (resolvedPaths.containsKey(path)) {
      return (String) resolvedPaths.get(path);
    }
    else if (StringUtils.matchesPath(rowPath, path)) {
      // A row path ending in the separator also needs isSubpath. Only matches are cached, so other
      // paths are rechecked each time and resolve to an empty string.
      if (rowPath.endsWith(PATH_SEPARATOR) && !isSubpath(path, rowPath)) {
        return "";
      }
      resolvedPaths.put(path, rowPath);
      return rowPath;
    }
    return "";
  }

  @Override
  public void write(char[] buffer) throws Exception {
    parseChars(buffer,  0, buffer.length);
  }

  @Override
  public void write(char[] buffer, int offset, int length) throws Exception {
    parseChars(buffer,  offset, length);
  }

  @Override
  public void onFlush() {
  }

  @Override
  public void finish() throws Exception {
    endRead();
  }
}
