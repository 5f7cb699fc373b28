package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

public class RelationalJsonWriter extends JsonStreamHandler
{

  public RelationalJsonWriter(QueryContext2 context) throws SqlException {
    super(context);
  }

  @Override
  public void setNameMap(final Hashtable map) throws SqlException {
    super.setNameMap(map);

    // Scans the keys once; the flags only ever switch on and gate the extra lookups in emitValue.
    if (hasNameMap)
    {
      Enumeration enm = nameMap.keys();
      while (enm.hasMoreElements()) {
          String s = (String)enm.nextElement();
        // arrayTailSeen: some key ends in "]", e.g. "/a/b[0]". bracketSeen: some key has "[" after
        // its first character.
        if (!arrayTailSeen && s.endsWith("]")) { arrayTailSeen = true; };
        if (!bracketSeen && s.indexOf('[') > 0) { bracketSeen = true; };
      }
    }
  }

  // accessors

  /**
   * Enables the generation of id values. Default: false.
   * 
   * @param value
   *          The desired value.
   */
  public void setEnabled(boolean value)
  {
    this.enabled = value;
  }

  /**
   * Set to the name of the ID column. Blank values are ignored. Default: _id.
   * 
   * @param name
   *          The desired value.
   */
  public void setIdFieldName(final String name)
  {
    if (StringUtils.isBlank(name))
    {
      return;
    }
    this.idFieldName = name;
  }

  /**
   * Sets the name that prefixes the parent id column in relational mode. Blank values are ignored. Default: last segment of the base path.
   * 
   * @param name
   *          The desired value.
   */
  public void setRootName(final String name)
  {
    if (StringUtils.isBlank(name))
    {
      return;
    }
    this.rootName = name;
  }

  /**
   * Sets the /-separated path of the parent records. Blank values are ignored.
   * 
   * @param path
   *          The desired value.
   */
  public void setBasePath(final String path)
  {
    if (StringUtils.isBlank(path))
    {
      return;
    }
    // While basePathLength is -1, emitRecord never skips a record and never counts a root.
    basePath = normalizePath(path);
    basePathLength = basePath.length();
    if (StringUtils.isBlank(rootName))
    {
      // Only fills an unset rootName, e.g. a base path ending in /orders yields orders; a later
      // setRootName still overrides it.
      rootName = basePath.substring(basePath.lastIndexOf("/") + 1);
    }
  }

  /**
   * Sets how ids are generated: RELATIONAL or FLATTENEDDOCUMENTS. Any other value generates no ID values.
   * 
   * @param value
   *          The desired value.
   */
  public void setMode(final String value)
  {

    // A null value throws here; matching ignores case.
    String s = value.toUpperCase();

    if (s.toUpperCase().equals("RELATIONAL"))
    {
      this.mode = 2;
    }
    else if (s.toUpperCase().equals("FLATTENEDDOCUMENTS"))
    {
      this.mode = 1;
    }
    else
    {
      this.mode = 0;
    }
  
  }

  /**
   * The character sequence that separates portions of the column name.
   * 
   * @param separator
   *          The desired value.
   */
  public void setSeparator(final String separator)
  {
    this.separator = separator;
  }

  /**
   * Tracks a separate id path for the values. Default: false.
   * 
   * @param generate
   *          The desired value.
   */
  public void setGenerateIds(boolean generate)
  {
    this.generateIds = generate;
  }

  /**
   * Returns the arrays the id counters use, or null when disabled or in mode 0; restoreCounts puts
   * them back.
   */
  public CountState configureParser()
  {
    if (!enabled)
    {
      return null;
    }
    if (mode == 2)
    {
      return new CountState(counts, null, null);
    }
    if (mode == 1)
    {
      return new CountState(counts, tableNames, tableIndex);
    }
    return null;
  }

  /**
   * Restores only what configureParser captured for the current mode, so enabled and mode must not
   * change in between.
   */
  public void restoreCounts(CountState state)
  {
    if (!enabled)
    {
      return;
    }
    if (mode == 2)
    {
      this.counts = state.counts;
    }
    else if (mode == 1)
    {
      this.counts = state.counts;
      this.tableNames = state.tableNames;
      this.tableIndex = state.tableIndex;
    }
  }

  @Override
  public void onStartContainer(final String name)
  {
    // parent holds the first exception; once set, every later container event is ignored.
    if (this.parent != null)
    {
      return;
    }

    super.onStartContainer(name);

    // id values
    // track hierarchy change to generate parent id and child id
    if (generateIds)
    {
      // The id path is tracked even while the writer is inactive, unlike the value path below.
      try
      {
        pushIdPath(name, this.inArray, this.inObject);
      } catch(Exception e) {
        this.parent = e;
        return;
      }
    }

    // track the value path only while the writer is active
    if (!writer.hasParent())
    {
      return;
    }
    try
    {
      pushPath(name, this.inArray, this.inObject);
      // Entering an object while enabled writes the generated id columns through
      // emitRecord(false).
      if (this.enabled && this.inObject)
      {
        // write the generated ids of the root record
        onPageEnd();
      }
    } catch (Exception e)
    {
      this.parent = e;
      return;
    }
  }

  @Override
  public void onEndContainer(final String name)
  {
    if (this.parent != null)
    {
      return;
    }
    try
    {
      // test for new array coming in without a name
      if (StringUtils.isBlank(name))
      {
        // An unnamed container that did not lengthen the path gets an empty segment here before
        // super runs.
        if (this.path.length() <= this.writer.getCurrentPath().length())
        {
          this.pushPath(name, false, false);
        }
      }
      super.onEndContainer(name);
      if (!StringUtils.isBlank(name))
      {
        // Only named containers pop a path segment; the id path is popped for every container.
        this.growSegmentStack();
      }
      if (this.generateIds)
      {
        popIdPath();
      }
    } catch (Exception e)
    {
      this.parent = e;
      return;
    }
  }

  @Override
  protected void emitValue(final String value) throws SqlException
  {
    // For a blank value in an array, the key gains the current item index: path /a/b at index 2
    // looks up "/a/b[2]".
    if (this.arrayTailSeen && StringUtils.isBlank(value))
    {
      int idx = this.parser.stackDepth() - 1;
      String key = StringUtils.toText(this.path) + "[" + this.parser.indexAt(idx) + "]";
      if (this.nameMap.containsKey(key))
      {
        this.writer.addColumn(key, (String) nameMap.get(key), currentValue);
      }
      // test id values
      if (generateIds)
      {
        String idKey = StringUtils.toText(this.idPath) + "[" + this.parser.indexAt(idx) + "]";
        if (this.nameMap.containsKey(idKey))
        {
          this.writer.addColumn(idKey, (String) nameMap.get(idKey), currentValue);
        }
      }
    }

    // This method override emitValue to populate specify column names in the schema for the current record.
    if (this.bracketSeen)
    {
      String key = StringUtils.toText(this.path);
      // A mapped exact path is written here and skips the generic column registration below.
      if (this.nameMap.containsKey(key))
      {
        this.writer.addColumn(key, (String) this.nameMap.get(key), this.currentValue);
        // test string array
        if (key.indexOf('[') > 0 && key.length() != pathBuffer.length())
        {
          super.emitNamedValue(value, true);
        }
        return;
      }

      // test id values
      if (generateIds)
      {
        String idKey = StringUtils.toText(this.idPath);
        if (this.nameMap.containsKey(idKey))
        {
          this.writer.addColumn(idKey, (String) this.nameMap.get(idKey), this.currentValue);
          if (idKey.indexOf('[') > 0 && idKey.length() != pathBuffer.length())
          {
            super.emitNamedValue(value, true);
          }
          return;
        }
      }

    }

    // register the column of the current path
    if (this.emitAll && writer.hasParent())
    {
      // Repeated paths in matchPaths go straight to the base class and skip column registration.
      if (this.repeatPath && matchPaths.contains(writer.getCurrentPath()))
      {
        super.emitValue(value);
        return;
      }

      String key = StringUtils.toText(this.path);
      // Mapped paths already got a named column; only unmapped ones are added under the raw path.
      if (!this.hasNameMap || !this.nameMap.containsKey(key))
      {
        writer.addColumn(key, this.currentValue);
      }
    }
    super.emitNamedValue(value, true);
  }

  @Override
  protected void flushItems() throws SqlException
  {
    // Drains every buffered row before returning.
    while (this.writer.hasRows())
    {
      // move to the next record and copy it into a row
      this.markPageStart();
      ResultRow row = context.newBag();
      row.setComplete(true);
      row.setValues(writer.pollRow());
      row.setColumnIndex(writer.getColumnIndexes());

      // skip rows without an id in relational mode
      if (this.enabled && this.mode == 2 && !StringUtils.isBlank(rootName))
      {
        // In relational mode with a root name, rows with no id column or a blank id are dropped,
        // never committed or passed to the consumer.
        if (idColumnIndex < 0 || StringUtils.isBlank((String) row.getValue(idColumnIndex)))
        {
          continue;
        }
      }
      // With a consumer set, the context goes to it instead of commitBag().
      if (consumer == null)
      {
        context.commitBag();
      }
      else
      {
        // give listener some rows to work on
        this.consumer.consume(context);
      }
    }
  }

  /**
   * Pushes the path segment of a container that starts.
   *
   */
  private void pushPath(final String name, final boolean inArray, final boolean atRoot) throws Exception
  {
    // A path longer than the writer's current path means a nested container: array items append
    // "[n]" from the enclosing level, e.g. "[3]"; others append "/name".
    if (this.path.length() > this.writer.getCurrentPath().length())
    {
      if (inArray || atRoot)
      {
        int idx = this.parser.stackDepth() - 2;
        if (this.parser.nameAt(idx).equals("["))
        {
          // array item
          this.appendPathParts("[", StringUtils.intToString(this.parser.indexAt(idx)), "]");
        }
        else
        {
          this.pushSegment2("");
        }
      }
      else
      {
        this.appendPath("/", name);
      }
    }
    else
    {
      if (inArray && isArrayLevel(this.parser, this.parser.stackDepth() - 1))
      {
        int idx = this.parser.stackDepth() - 2;
        if (this.parser.nameAt(idx).equals("["))
        {
          this.appendPathParts("[", StringUtils.intToString(this.parser.indexAt(idx)), "]");
        }
        else
        {
          this.pushSegment2("");
        }
      }
      else
      {
        // reinitialize path child to the state of parent 
        this.pathDepth = -1;
        // pathDepth -1 discards all saved offsets; the path restarts from pathBuffer as one
        // segment.
        path.setLength(0);
        pushSegment2(StringUtils.toText(this.pathBuffer));
      }
    }
  }

  // id record stack
  private void pushIdPath(final String name, final boolean inArray, final boolean atRoot) throws Exception
  {

    // Same index rules as pushPath, but the id path has no reset branch and is never rebuilt from
    // pathBuffer.
    if (inArray && isArrayLevel(this.parser, this.parser.stackDepth() - 1))
    {
      int idx = this.parser.stackDepth() - 2;
      if (this.parser.nameAt(idx).equals("["))
      {
        this.appendIdParts("[", StringUtils.intToString(this.parser.indexAt(idx)), "]");
      }
      else
      {
        this.pushIdSegment("");
      }
    }
    else
    if (inArray || atRoot)
    {
      int idx = this.parser.stackDepth() - 2;
      if (this.parser.nameAt(idx).equals("["))
      {
        this.appendIdParts("[", StringUtils.intToString(this.parser.indexAt(idx)), "]");
      }
      else
      {
        this.pushIdSegment("");
      }
    }
    else
    {
      this.appendIdPath("/", name);
    }

  }

  /**
   * Each push saves the length before appending, so a pop truncates exactly: "/a" (length 2) plus
   * "/b" pops back to "/a". At most 64 levels; a deeper push throws and is stored in parent.
   */
  protected StringBuilder path = new StringBuilder();
  private int[] pathOffsets = new int[64];
  private int pathDepth = -1;
  protected StringBuilder idPath = new StringBuilder();
  private int[] idPathOffsets = new int[64];
  private int idPathDepth = -1;

  private void pushSegment2(final String segment)
  {
    this.pathDepth++;
    this.pathOffsets[this.pathDepth] = this.path.length();
    this.path.append(segment);
  }

  private void appendPath(final String prefix, final String name)
  {
    this.pathDepth++;
    this.pathOffsets[this.pathDepth] = this.path.length();
    this.path.append(prefix).append(name);
  }

  private void appendPathParts(final String open, final String index, final String close)
  {
    this.pathDepth++;
    this.pathOffsets[this.pathDepth] = this.path.length();
    this.path.append(open).append(index).append(close);
  }

  private void pushIdSegment(final String segment)
  {
    this.idPathDepth++;
    this.idPathOffsets[this.idPathDepth] = this.idPath.length();
    this.idPath.append(segment);
  }

  private void appendIdPath(final String prefix, final String name)
  {
    this.idPathDepth++;
    this.idPathOffsets[this.idPathDepth] = this.idPath.length();
    this.idPath.append(prefix).append(name);
  }

  private void appendIdParts(final String open, final String index, final String close)
  {
    this.idPathDepth++;
    this.idPathOffsets[this.idPathDepth] = this.idPath.length();
    this.idPath.append(open).append(index).append(close);
  }

  /**
   * Despite its name this pops the last path segment; an empty stack is left as is.
   */
  private void growSegmentStack()
  {
    if (this.pathDepth < 0)
    {
      return;
    }
    this.path.setLength(this.pathOffsets[this.pathDepth]);
    this.pathDepth--;
  }

  private void popIdPath()
  {
    if (this.idPathDepth < 0)
    {
      return;
    }
    this.idPath.setLength(this.idPathOffsets[this.idPathDepth]);
    this.idPathDepth--;
  }

  // end path segment stack


  @Override
  protected void onPageEnd() throws Exception
  {
    emitRecord(false);
  }

  // Writes the generated id columns of the current record.

  protected void emitRecord(final boolean closing) throws Exception
  {
    // check mode set
    if (!this.enabled || this.mode == 0)
    {
      // Disabled or mode 0 writes no ids.
      return;
    }

    // print a valid augmented record
    if (this.path.length() == this.writer.getCurrentPath().length() || this.repeatPath && matchPaths.contains(this.writer.getCurrentPath()))
    {
      // Mode 2 counts roots in counts[0] and rows in counts[1]; one row counter serves root and
      // sub rows, so their row ids never repeat.
      if (this.mode == 2)
      {

        // An empty path with repeatPath falls back to pathBuffer.
        String p = (this.path.length() == 0 && this.repeatPath) ? StringUtils.toText(this.pathBuffer) : StringUtils.toText(this.path);
        int len = p.length();

        // skip if appears above base path
        if (len < this.basePathLength)
        {
          return;
        }

        // step 1: base row, count a new root
        if (len == this.basePathLength)
        {
          // A record exactly at the base path starts a new root; later rows carry this count as
          // their parent id.
          this.counts[0]++;

          // step 2: root row, augmented with header values
        }
        else if (p.length() + (closing ? 2 : 0) == this.writer.getCurrentPath().length())
        {

          // parent root ID = child parent ID
          if (!StringUtils.isBlank(this.rootName))
          {
            // The parent id column is rootName plus idFieldName with no separator: "orders" and
            // "_id" give "orders_id".
            String key = p.toString() + "/" + rootName + this.idFieldName;
            if (this.nameMap.containsKey(key))
            {
              this.writer.addColumn(key, (String) this.nameMap.get(key), StringUtils.intToString(this.counts[0]));
            }
            else
            {
              this.writer.addColumn(key, rootName + this.idFieldName, StringUtils.intToString(this.counts[0]));
            }
          }

          // write row ID
          this.counts[1]++;
          String key = p + "/" + this.idFieldName;
          if (this.nameMap.containsKey(key))
          {
            String colName = (String) this.nameMap.get(key);
            this.writer.addColumn(key, colName, StringUtils.intToString(this.counts[1]));
            // idColumnIndex is resolved once, at the first row id column found; flushItems relies
            // on it to drop rows without an id.
            if (this.idColumnIndex < 0 && this.writer.getColumnIndexes().containsKey(colName))
            {
              this.idColumnIndex = (Integer) this.writer.getColumnIndexes().get(colName);
            }
          }
          else
          {
            this.writer.addColumn(key, this.idFieldName, StringUtils.intToString(this.counts[1]));
            if (this.idColumnIndex < 0 && this.writer.getColumnIndexes().containsKey(this.idFieldName))
            {
              this.idColumnIndex = (Integer) this.writer.getColumnIndexes().get(this.idFieldName);
            }
          }
          // step 3: sub row, augmented with row ID
        }
        else
        {
          String pp;
          // Replaces the last segment with the wildcard, "/a/items/x" becoming "/a/items/" +
          // wildcard; a sub row is written only when that is the current path.
          pp = p.substring(0, p.lastIndexOf("/"));
          pp += "/" + this.wildcard;
          if (this.writer.getCurrentPath().equals(pp))
          {
            // parent root ID = child parent ID
            if (!StringUtils.isBlank(this.rootName))
            {
              String key = this.writer.getCurrentPath() + "/" + rootName + this.idFieldName;
              if (this.nameMap.containsKey(key))
              {
                this.writer.addColumn(key, (String) this.nameMap.get(key), StringUtils.intToString(this.counts[0]));
              }
              else
              {
                this.writer.addColumn(key, rootName + this.idFieldName, StringUtils.intToString(this.counts[0]));
              }
            }

            // write row ID
            this.counts[1]++;
            String key = pp + "/" + this.idFieldName;
            if (this.nameMap.containsKey(key))
            {
              String colName = (String) this.nameMap.get(key);
              this.writer.addColumn(key, colName, StringUtils.intToString(this.counts[1]));
              if (this.idColumnIndex < 0 && this.writer.getColumnIndexes().containsKey(colName))
              {
                this.idColumnIndex = (Integer) this.writer.getColumnIndexes().get(colName);
              }
            }
            else
            {
              this.writer.addColumn(key, this.idFieldName, StringUtils.intToString(this.counts[1]));
              if (this.idColumnIndex < 0 && this.writer.getColumnIndexes().containsKey(this.idFieldName))
              {
                this.idColumnIndex = (Integer) this.writer.getColumnIndexes().get(this.idFieldName);
              }

            }

          }
        }
      }
      else
      if (this.mode == 1)

      {
        // FlattenedDocuments
        int idx;
        // Mode 1 keeps one counter and one id column name per distinct current path, indexed in
        // insertion order.
        if (!this.tableIndex.containsKey(this.writer.getCurrentPath()))
        {
          idx = this.tableIndex.size();

          // resize buffer on demand
          if (idx >= this.counts.length)
          {
            // Grown before put, so tableIndex.size() still equals the old capacity and growCounts
            // copies every entry.
            this.growCounts();
          }
          this.tableIndex.put(this.writer.getCurrentPath(), idx);
          this.counts[idx] = 0;
          // The name is the generated path name plus separator and idFieldName, ending in ":_id"
          // with the defaults.
          this.tableNames[idx] = NameGenerator.generateName(this.writer.getCurrentPath(), this.separator, repeatPath) + this.separator + this.idFieldName;
          // make the name unique if it repeats an earlier one
          if (this.repeatPath)
          {
            // Earlier names are checked only with repeatPath; the first clash switches to a unique
            // generated name.
            for (int i = idx - 1; i >= 0; i--)
            {
              if (tableNames[idx].equals(tableNames[i]))
              {
                tableNames[idx] = NameGenerator.generateUniqueName(this.writer.getCurrentPath(), this.separator, this.repeatPath, true) + this.separator
                    + this.idFieldName;
                break;
              }
            }
          }
        }
        else
        {
          idx = this.tableIndex.get(this.writer.getCurrentPath());
        }
        // The first record of a new table gets id 1.
        this.counts[idx]++;
        String key = null;
        // if child record match, use current name, otherwise path
        if (this.repeatPath && matchPaths.contains(this.writer.getCurrentPath()))
        {
          key = this.writer.getCurrentPath() + "/" + this.idFieldName;
        }
        else
        {
          key = StringUtils.toText(this.path) + "/" + this.idFieldName;
        }

        // write row ID where set
        if (this.nameMap.containsKey(key))
        {
          this.writer.addColumn(key, (String) this.nameMap.get(key), StringUtils.intToString(this.counts[idx]));
        }
        else
        {
          this.writer.addColumn(key, this.tableNames[idx], StringUtils.intToString(this.counts[idx]));
        }
      }
    }
  }

  /**
   * buffer internals
   *
   */
  private void growCounts()
  {
    // Doubles capacity, e.g. 12 to 24; counts and tableNames always share one length.
    int newCapacity = counts.length * 2;
    int[] xcounts = new int[newCapacity];
    String[] xtableNames = new String[newCapacity];
    for (int i = 0; i < this.tableIndex.size(); i++)
    {
      xcounts[i] = counts[i];
      xtableNames[i] = tableNames[i];
    }
    this.counts = xcounts;
    this.tableNames = xtableNames;
  }

  // RelationalJSON specific properties  
  protected boolean bracketSeen = false;
  protected boolean arrayTailSeen = false;
  protected boolean enabled = false;
  protected String idFieldName = "_id";
  protected boolean generateIds = false;
  private String basePath = "";
  private int basePathLength = -1;
  private String rootName = null;
  protected int mode = 0;
  private String separator = ":";

  private int[] counts = new int[12]; // [0] parent ID [1] child ID serve both as mode 2 pointers
  private String[] tableNames = new String[12]; // varies by mode
  private java.util.Hashtable<String, Integer> tableIndex = new java.util.Hashtable<String, Integer>();

  /**
   * Stays -1 until emitRecord finds the row id column.
   */
  private int idColumnIndex = -1;
}
