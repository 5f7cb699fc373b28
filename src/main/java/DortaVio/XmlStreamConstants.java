/*
 * Turns a stream of nested node events into flat table rows. Callers push a node for each opened
 * path, add values for value paths under it, and then pop; when the outermost node closes, the
 * ColumnNode tree is flattened into rows that hasRows and pollRow drain. Each value path gets a
 * column index through indexByPath and each column name through columnIndexes, while nodeIndexes
 * records the columns each node path owns, so a parent's values are copied into every row of its
 * children. Repeated values become a list or a joined string, and the column maps can be shared to
 * merge results.
 */
package DortaVio;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects column values from a stream of XML nodes into rows
 */
public class XmlStreamConstants
{
    /**
     * LEVEL_* choose how much of the enclosing path prefixes a derived column name, STYLE_* how
     * repeated values of a column are kept, and MODE_* whether names come from tags or attributes.
     */
    protected static int LEVEL_NONE = 0;
    protected static int LEVEL_PARENT = 1;
    protected static int LEVEL_FULL = 2;

    protected static int STYLE_LIST = 0;
    protected static int STYLE_JOIN = 1;

    protected static int MODE_DEFAULT = 0;
    protected static int MODE_ATTRIBUTE = 1;

    /** Kinds of the containers of a JSON document: the root object and arrays. */
    public static final int ROOT_KIND = 0;
    public static final int ARRAY_KIND = 1;

    /** Event types of a node stream: the start and the end of an element. */
    public static final int ROW_TWO = 2;
    public static final int ROW_THREE = 3;

    /** No limit on the number of rows collected. */
    public static final int NO_LIMIT = -1;
    /**
     * collect drops rows beyond limit, counted from the last reset; collected counts the rows kept
     * so far, and pollRow does not lower it.
     */
    private int limit = NO_LIMIT;
    private int collected = 0;

    private int namingMode = MODE_DEFAULT; // 0 is tag; 1 is attribute
    private int joinStyle = STYLE_LIST; // 0 is list (Vector), 1 is joined string
    private char separatorChar = '.';
    private String joinSeparator = ",";
    private boolean lowerCase = true;
    private boolean recordKeys = false;
    private boolean hasExternalMap = false;
    /**
     * When set, a new path whose derived name already names a column shares that column's index
     * instead of getting a parent-prefixed name.
     */
    private boolean reuseColumns = false;
    private int level = LEVEL_NONE;

    /**
     * Maps column name to index, with names lowercased when lowerCase is set; its size is both the
     * next free index and the width value rows are padded to.
     */
    private HashMap columnIndexes;
    /**
     * Top of the open node stack; the initial root node has no parent, so hasParent tells whether
     * any pushed node is still open.
     */
    private ColumnNode currentNode;
    private Vector<Vector> rows;
    /**
     * Maps value path to column index; once a path is here, addColumn skips name derivation and
     * writes straight to that index.
     */
    private Hashtable<String, Integer> indexByPath; // <String path, int columnIndex>

    /**
     * Maps node path to the indexes of columns created while that path was current; fillRow and
     * copyRow copy only these columns of a node into rows.
     */
    private Hashtable<String, Vector<Integer>> nodeIndexes; // <String path, Vector<Integer> columnIndexes>
    /**
     * The nodeIndexes entry of the current node, to which new columns are appended.
     */
    private Vector<Integer> currentIndexes;

    private Hashtable<String, String> keyNames; // <Path, String ColumnName>

    /**
     * Indexes in the current node's values whose null is an actual null value rather than an unset
     * slot, so a later value for that column is kept alongside it; the flag saves searching an
     * empty list.
     */
    Vector<Integer> nullIndexes = new Vector<Integer>();
    boolean hasNullIndexes = false;

    /**
     * Constructor
     * @throws SqlException
     */
    public XmlStreamConstants() throws SqlException
    {
        columnIndexes = new HashMap();
        currentNode = new ColumnNode();

        rows = new Vector<Vector>();
        indexByPath = new Hashtable<String, Integer>();

        nodeIndexes = new Hashtable<String, Vector<Integer>>();
        keyNames = new Hashtable<String, String>();
    }

    public void setNamingMode(int mode)
    {
        namingMode = mode;
    }

    public void setJoinStyle(int javaType)
    {
        joinStyle = javaType;
    }

    public void setLowerCase(boolean toLowerCase)
    {
        lowerCase = toLowerCase;
    }

    /**
     * @param maxRows the most rows to collect until the next reset, or NO_LIMIT
     */
    public void setLimit(int maxRows)
    {
        limit = maxRows;
    }

    public void setReuseColumns(boolean reuse)
    {
        reuseColumns = reuse;
    }

    public void setLevel(int levelSetting)
    {
        level = levelSetting;
    }

    /**
     * Used to set the column nesting level in column names
     * @param levelSetting the nesting level (e.g., "none", "parent", "full")
     */
    public void setLevel(String levelSetting)
    {
        // Matching ignores case; any other string leaves the level unchanged.
        if (StringUtils.equalsIgnoreCase(levelSetting, "none"))
        {
            level = LEVEL_NONE;
        }
        else if (StringUtils.equalsIgnoreCase(levelSetting, "parent"))
        {
            level = LEVEL_PARENT;
        }
        else if (StringUtils.equalsIgnoreCase(levelSetting, "full"))
        {
            level = LEVEL_FULL;
        }
    }

    public void setSeparator(char character)
    {
        separatorChar = character;
    }

    public void setJoinSeparator(String separator)
    {
        joinSeparator = separator;
    }

    /**
     * @param recordKeyNames determines if key columns should be recorded
     */
    public void setRecordKeys(boolean recordKeyNames)
    {
        recordKeys = recordKeyNames;
    }

    /**
     * Sets the internal hash map to an external one; useful for merging results
     * @param map the external map of columns
     */
    public void setColumnIndexes(HashMap map)
    {
        // Only this setter marks the maps as external, which stops reset from replacing them and
        // makes the put helpers lock.
        columnIndexes = map;
        hasExternalMap = true;
    }

    /**
     * Sets the internal index by path hash table to external one; useful for merging results
     * @param indexPath the external map of columns
     */
    public void setIndexByPath(Hashtable<String, Integer> indexPath)
    {
        indexByPath = indexPath;
    }

    public char getSeparator()
    {
        return separatorChar;
    }

    public String getCurrentPath()
    {
        return currentNode.getPath();
    }

    public HashMap getColumnIndexes()
    {
        return columnIndexes;
    }

    public Hashtable<String, String> getKeyNames()
    {
        return keyNames;
    }

    public boolean hasRows()
    {
        return rows.size() > 0;
    }

    /**
     * Removes and returns the oldest collected row; check hasRows first, because Vector.get(0)
     * throws on an empty collection.
     */
    public Vector pollRow()
    {
        Vector row = rows.get(0);
        rows.removeElementAt(0);
        return row;
    }

    public Vector getCurrentValues()
    {
        // Values come back only while the current node's path is empty; otherwise the result is a
        // new empty vector.
        if (currentNode != null && StringUtils.isEmpty(currentNode.getPath()))
        {
            return currentNode.getValues();
        }
        else
        {
            return new Vector();
        }
    }

    public boolean hasParent()
    {
        return currentNode.getParent() != null;
    }

    /** Whether a row is being collected (a repeat path is open); the same as {@link #hasParent()}. */
    public boolean isEnabled()
    {
        return hasParent();
    }

    /** The repeat path of the row being collected; the same as {@link #getCurrentPath()}. */
    public String getRootPath()
    {
        return getCurrentPath();
    }

    /** Sets the value of a mapped path under its column name; the same as {@link #addColumn(String, String, String)}. */
    public void setMapped(String key, String customName, String value) throws SqlException
    {
        addColumn(key, customName, value);
    }

    /** Sets the value of a path under the column name made from the path; the same as {@link #addColumn(String, String)}. */
    public void setValue(String key, String value) throws SqlException
    {
        addColumn(key, value);
    }

    private boolean hasParentNode(ColumnNode node)
    {
        return node.getParent() != null;
    }

    public void pushNode(String path)
    {
        // A path seen before reuses its index list, so repeated sibling elements map to the same
        // columns; if that path is already the current node, no node is nested and the call
        // returns.
        if (nodeIndexes.containsKey(path))
        {
            currentIndexes = nodeIndexes.get(path);
            if (currentNode.getPath().equals(path))
            {
                return;
            }
        }
        else
        {
            // When the first node opens from the root, columns added at root level are saved under
            // the empty path before currentIndexes is replaced.
            if (!hasParent() && currentIndexes != null && currentIndexes.size() > 0)
            {
                nodeIndexes.put("", currentIndexes);
            }

            currentIndexes = new Vector<Integer>();
            nodeIndexes.put(path, currentIndexes);
        }

        // The new node becomes a child of the current one, building the tree that collect later
        // flattens.
        ColumnNode newNode = new ColumnNode();
        newNode.setPath(path);
        newNode.setParent(currentNode);
        currentNode.addChild(newNode);
        currentNode = newNode;
    }

    public void pop()
    {
        popNode(currentNode.getPath());
    }

    /**
     * Pops the ColumnNode off of the node stack.  If no parent is left afterwards, the nodes are collected into rows.
     * @param path the XPath to the node; not used
     */
    public void popNode(String path)
    {
        // Popping with no node open does nothing.
        if (!hasParent())
        {
            return;
        }

        currentNode = currentNode.getParent();

        // the columns of the closed node no longer wait for a value after a null
        if (hasNullIndexes)
        {
            // currentIndexes still belongs to the closed node here, so this must run before it is
            // switched to the parent's list below.
            for (int i : currentIndexes)
            {
                nullIndexes.removeElement(i);
            }
            if (nullIndexes.size() == 0)
            {
                hasNullIndexes = false;
            }
        }

        // move values to rows
        if (!hasParent())
        {
            // Closing the outermost node flattens the whole tree into rows; clearing
            // currentIndexes lets the next root-level column start a fresh list.
            collect(currentNode);
            currentIndexes = null;
        }
        else
        {
            // Restores the parent's own index list, so new columns are attributed to it.
            currentIndexes = nodeIndexes.get(currentNode.getPath());
        }
    }

    public void addColumn(String key, String value) throws SqlException
    {
        addColumn(key, null, value);
    }

    public void addColumn(String key, String customName, String value) throws SqlException
    {
        addColumn(key, null, customName, value);
    }

    /**
     * Maps key to a column and stores value in the current node. A known key goes straight to its
     * index. A new key gets its name from customName, or else from columnName(key), then an
     * optional valueType prefix and lowercasing, and then an index.
     */
    public void addColumn(String key, String valueType, String customName, String value) throws SqlException
    {
        int index = -1; // invalid value, so we know when it is not set
        boolean useFullPath = false;
        if (!indexByPath.containsKey(key))
        {
            String name = customName;

            int indentation = 0;
            if (StringUtils.isEmpty(name))
            {
                // Level applies only to derived names; a custom name is used as given.
                useFullPath = (level == LEVEL_FULL);
                indentation = (level == LEVEL_PARENT) ? 1 : 0;
                name = StringUtils.clean(columnName(key));
            }

            if (!StringUtils.isEmpty(valueType))
            {
                name = valueType + name;
            }

            if (lowerCase)
            {
                name = name.toLowerCase();
            }

            if (reuseColumns && columnIndexes.containsKey(name))
            {
                index = (Integer) columnIndexes.get(name);
                putIndexByPath(key, index);
            }
            else
            {
                // Parent segments are prefixed while any remain and a parent level is owed, full
                // paths are wanted, or the name is taken. Each pass cuts path's last segment and
                // rebuilds fullPath from everything in the current path after that cut. With
                // current path /a/b/c, name x and separator '.', LEVEL_FULL gives c.x, b.c.x, then
                // a.b.c.x, while LEVEL_PARENT stops at c.x unless that name is taken.
                String path = getCurrentPath();
                String fullPath = name;
                while (path.indexOf('/') > -1 &&
                    (indentation > 0 || useFullPath || columnIndexes.containsKey(fullPath)))
                {
                    indentation--;
                    int lastSlash = path.lastIndexOf('/');
                    path = path.substring(0, lastSlash);
                    fullPath = sanitize(getCurrentPath().substring(lastSlash + 1), separatorChar) + separatorChar + name;

                    if (lowerCase)
                    {
                        name = name.toLowerCase();
                    }
                }

                if (useFullPath && fullPath.startsWith("."))
                {
                    fullPath = fullPath.substring(1);
                }
                name = fullPath;

                // A new column takes the next index, the current column count, unless there are
                // more columns than mapped paths and fullPath is already a column; in that case
                // the new column shares that column's index.
                index = columnIndexes.size();
                if (index > indexByPath.size() && columnIndexes.containsKey(fullPath))
                {
                    index = (Integer) columnIndexes.get(fullPath);
                }

                putIndexByPath(key, index);
                putColumnIndex(name, index);
            }

            // limit the number of columns
            if (columnIndexes.size() > 250000)
            {
                // Past 250000 columns an SqlException ends the read.
                throw new SqlException("OutputNode", "Too many columns have been identified.  Please ensure your path is set correctly based on the file structure.");
            }

            // The new index is recorded as owned by the current node, so its value is copied into
            // that node's rows later.
            if (currentIndexes == null)
            {
                currentIndexes = new Vector<Integer>();
            }
            currentIndexes.add(index);

            // keyNames maps the final column name back to the value path that created it.
            if (recordKeys)
            {
                keyNames.put((lowerCase) ? name.toLowerCase() : name, key);
            }
        }
        else
        {
            index = indexByPath.get(key);
        }

        // The column count is passed as the width the target rows are padded to.
        setValue(currentNode, index, columnIndexes.size(), value);
    }

    private void putColumnIndex(String key, int value)
    {
        // Writes lock the map only when it came from setColumnIndexes.
        if (hasExternalMap)
        {
            // an external map may be shared
            synchronized (columnIndexes)
            {
                columnIndexes.put((lowerCase) ? key.toLowerCase() : key, value);
            }
        }
        else
        {
            columnIndexes.put((lowerCase) ? key.toLowerCase() : key, value);
        }
    }

    private void putIndexByPath(String key, int value)
    {
        // Locking depends on hasExternalMap, which only setColumnIndexes sets.
        if (hasExternalMap)
        {
            // an external map may be shared
            synchronized (indexByPath)
            {
                indexByPath.put(key, value);
            }
        }
        else
        {
            indexByPath.put(key, value);
        }
    }

    public void clearValue(String key) throws SqlException
    {
        // Nulls the column of key in the current node and, when no node is open, in every
        // collected row; an unknown key or a short row is left unchanged.
        if (indexByPath.containsKey(key))
        {
            int index = indexByPath.get(key);
            if (currentNode.getValues().size() > index)
            {
                currentNode.getValues().setElementAt(null, index);
            }
            if (!hasParent())
            {
                for (int i = 0; i < rows.size(); i++)
                {
                   if (rows.get(i).size() > index)
                   {
                       rows.get(i).setElementAt(null, index);
                   }
                }
            }
        }
    }

    private void setValue(ColumnNode node, int index, int size, String value) throws SqlException
    {
        // Only the node's own values track nulls; when no node is open, the value also goes into
        // every collected row, without null tracking.
        setValueIn(node.getValues(), index, size, value, true);

        if (!hasParent())
        {
            for (int i = 0; i < rows.size(); i++)
            {
                setValueIn(rows.get(i), index, size, value, false);
            }
        }
    }

    private void setValueIn(Vector vector, int index, int size, String value, boolean checkForReuse) throws SqlException
    {
        // Pads the vector with nulls to the column count, so index is in range.
        if (size >= vector.size())
        {
            vector.ensureCapacity(size);
            vector.setSize(size);
        }

        // check if a value exists
        Object obj = vector.get(index);
        if (obj == null)
        {
            // check if a null was stored at this index before
            int nullIndex = -1;
            if (checkForReuse)
            {
                // If a null was stored earlier at this index as a real value, the new value is
                // combined with it instead of overwriting it; with separator ',' and value b the
                // slot becomes [null],b.
                nullIndex = (hasNullIndexes) ? nullIndexes.indexOf(index) : -1;
            }
            if (nullIndex >= 0)
            {
                if (joinStyle == STYLE_JOIN)
                {
                    if (value == null)
                    {
                        value = "[null]"; // everything is a string
                    }
                    vector.setElementAt("[null]" + joinSeparator + value, index);
                }
                else
                {
                    Vector valueList = new Vector(2);
                    valueList.add(null);
                    valueList.add(value);
                    vector.setElementAt(valueList, index);
                }
                if (checkForReuse)
                {
                    // clear it, so we know it is dealt with
                    nullIndexes.remove(nullIndex);
                    if (nullIndexes.size() == 0)
                    {
                        hasNullIndexes = false;
                    }
                }
            }
            else
            {
                // A first value fills the slot; a first null is remembered in nullIndexes, so it
                // is not later taken for an unset slot.
                vector.setElementAt(value, index);
                if (checkForReuse && value == null)
                {
                    nullIndexes.add(index);
                    hasNullIndexes = true;
                }
            }
        }
        else if (obj instanceof Vector)
        {
            ((Vector) obj).add(value);
        }
        else
        {
            // A second value for a filled slot is joined or starts a list: with separator ',' the
            // values a, b, c give a,b and then a,b,c; in list style they give [a, b], and the
            // Vector branch above appends c.
            if (joinStyle == STYLE_JOIN)
            {
                if (value == null)
                {
                    value = "[null]"; // everything is a string
                }
                vector.setElementAt((String) obj + joinSeparator + value, index);
            }
            else
            {
                Vector row = new Vector(2);
                row.add((String) obj);
                row.add(value);
                vector.setElementAt(row, index);
            }
        }
    }

    // collects the rows of the node tree into the row collection
    private void collect(ColumnNode node)
    {
        // Trims the newest rows so the total since reset stays within limit: with limit 5, 4
        // already collected and 3 new rows, two rows are removed and collected becomes 5.
        int before = rows.size();
        collect(node, rows, null);
        while (limit != NO_LIMIT && rows.size() > before && collected + rows.size() - before > limit)
        {
            rows.removeElementAt(rows.size() - 1);
        }
        collected += rows.size() - before;
    }

    private void collect(ColumnNode node, Vector<Vector> rowList, Vector<Vector> parentRowList)
    {
        // Flattens depth first: leaves supply rows, and on the way back each node writes its own
        // columns into every row its children produced, so parent values repeat in each child row.
        int size = node.getChildren().size();
        if (size > 0)
        {
            // In a grouped node, consecutive children with the same path form a run. When the path
            // changes, the finished run's rows become parentRowList, so leaves of the next run
            // each yield a copy of every one of those rows with their own values added.
            if (node.isGrouped())
            {
                Vector<Vector> rl = new Vector<Vector>(); // rows of the children sharing the same path
                String path = node.getChildren().get(0).getPath();

                for (int i = 0; i < size; i++)
                {
                    ColumnNode child = node.getChildren().get(i);

                    if (!path.equals(child.getPath()))
                    {
                        parentRowList = rl;
                        rl = new Vector<Vector>();
                        path = child.getPath();
                    }
                    int beginSize = rl.size();
                    collect(child, rl, parentRowList);

                    for (int j = beginSize; j < rl.size(); j++)
                    {
                        fillRow(rl.get(j), node.getValues(), node.getPath());
                    }
                }

                // Only the last run's rows reach rowList; earlier runs survive through the copies
                // made from them.
                int rlSize = rl.size();
                for (int i = 0; i < rlSize; i++)
                {
                    rowList.add(rl.get(i));
                }
                rl.clear();
            }
            else
            {
                for (int i = 0; i < size; i++)
                {
                    int beforeSize = rowList.size();
                    collect(node.getChildren().get(i), rowList, parentRowList);

                    for (int j = beforeSize; j < rowList.size(); j++)
                    {
                        fillRow(rowList.get(j), node.getValues(), node.getPath());
                    }
                }
            }
        }
        else
        {
            // A leaf under a crossed run adds a copy of every earlier row with its own columns
            // overlaid; otherwise its values vector itself becomes the row.
            if (parentRowList != null)
            {
                int beforeSize = parentRowList.size();
                for (int j = 0; j < beforeSize; j++)
                {
                    rowList.add(copyRow(parentRowList.get(j), node.getValues(), node.getPath()));
                }
            }
            else
            {
                // In attribute mode a leaf with no values adds no row.
                if (namingMode == MODE_ATTRIBUTE)
                {
                    if (node.getValues().size() > 0)
                    {
                        rowList.add(node.getValues());
                    }
                }
                else
                {
                    rowList.add(node.getValues());
                }
            }
        }

        node.clear();
    }

    /**
     * Returns a new row holding leftRow's values, padded to fit rightRow and the path's columns;
     * each of the path's columns comes from rightRow, or is null where rightRow is too short.
     */
    private Vector copyRow(Vector leftRow, Vector rightRow, String path)
    {
        Vector row = new Vector();
        row.addAll(leftRow);

        int rightRowSize = rightRow.size();
        if (rightRowSize > row.size())
        {
            row.setSize(rightRowSize);
        }

        Vector<Integer> indexes = nodeIndexes.get(path);
        if (indexes != null)
        {
            int size = indexes.size();
            // The row is grown until the last index in the path's list fits.
            if (size > 0 && indexes.get(size - 1) >= row.size())
            {
                row.setSize(indexes.get(size - 1) + 1);
            }

            for (int i : indexes)
            {
                if (i >= rightRowSize)
                {
                    row.setElementAt(null, i);
                }
                else
                {
                    row.setElementAt(rightRow.get(i), i);
                }
            }
        }

        return row;
    }

    /**
     * Same overlay as copyRow, but in place on row; columns that valueVector lacks become null.
     */
    private void fillRow(Vector row, Vector valueVector, String path)
    {
        int valueSize = valueVector.size();
        if (valueSize > row.size())
        {
            row.setSize(valueSize);
        }

        Vector<Integer> indexes = nodeIndexes.get(path);
        if (indexes != null)
        {
            int size = indexes.size();
            if (size > 0 && indexes.get(size - 1) >= row.size())
            {
                row.setSize(indexes.get(size - 1) + 1);
            }

            for (int i : indexes)
            {
                if (valueSize <= i)
                {
                    row.setElementAt(null, i);
                }
                else
                {
                    row.setElementAt(valueVector.get(i), i);
                }
            }
        }
    }

    /**
     * Clears rows, the row count, node index lists and the node tree for a new read. With an
     * external map the column maps are kept, so the next read reuses the same column positions.
     */
    public void reset() throws SqlException
    {
        if (!hasExternalMap)
        {
            columnIndexes = new HashMap();
            indexByPath.clear();
        }

        rows.clear();
        collected = 0;
        nodeIndexes.clear();
        if (currentIndexes != null)
        {
            currentIndexes.clear();
        }

        currentNode.clear();
        currentNode = new ColumnNode();
    }

    public String columnName(String path)
    {
        String name = "/";
        if (hasParent())
        {
            int lastSlashCurrent = currentNode.getPath().lastIndexOf('/');
            int lastSlashNew = path.lastIndexOf('/');

            if (lastSlashCurrent == lastSlashNew)
            {
                // same depth as the current node: the name is taken from the last part of the path
                if (namingMode == MODE_ATTRIBUTE)
                {
                	// In attribute mode a top-level path only loses its leading slash, and an
                	// @attribute in the last segment is returned as its sanitized attribute name.
                	if(lastSlashNew == 0)
                		name = path.substring(1);
                	else
                	{
	                    int attributeIndex = path.lastIndexOf('@') + 1;
	                    if (attributeIndex > lastSlashNew)
	                    {
	                        return sanitize(path.substring(attributeIndex), separatorChar);
	                    }
                	}
                }
                else
                {
                    if (path.endsWith("/*"))
                    {
                        String subPath = path.substring(0, lastSlashNew);
                        lastSlashNew = subPath.lastIndexOf('/');
                        name = subPath.substring(lastSlashNew + 1);
                    }
                    else
                    {
                        name = path.substring(lastSlashNew + 1);
                    }
                }
            }

            if (lastSlashNew > lastSlashCurrent && lastSlashNew != (path.length() - 1))
            {
                name = path.substring(lastSlashCurrent + 1);
                // When the current node path has at most one character, attribute mode keeps the
                // first segment.
                if (namingMode != MODE_ATTRIBUTE || currentNode.getPath().length() > 1)
                {
                    name = name.substring(name.indexOf('/') + 1);
                }
            }
        }
        else
        {
            name = path;
        }

        // An @ after the first character becomes the separator, so item@id gives item.id with '.'.
        if (namingMode == MODE_ATTRIBUTE && name.indexOf('@') > 0)
        {
            name = StringUtils.replace(name, "@", separatorChar + "");
        }

        return sanitize(name, separatorChar);
    }



    /**
     * Turns a path into a column name no longer than the input: '/' and '[' become the separator,
     * ']' is dropped and other characters are kept, so a/b[1] gives a.b.1 with '.'. A backslash
     * directly before '/' or '\' is replaced by that character, so a\/b keeps a literal slash as
     * a/b.
     */
    public static String sanitize(String strIn, char separator)
    {
        char[] chars = new char[strIn.length()];
        int count = 0;
        boolean prevSlash = false;
        for (int i = 0; i < strIn.length(); i++)
        {
            char c = strIn.charAt(i);

            if (c == '/' || c == '\\')
            {
                // a backslash that is not itself escaped is replaced by the slash or backslash following it
                if (count != 0 && chars[count - 1] == '\\' && !prevSlash)
                {
                    chars[--count] = c;
                    count++;
                    // prevSlash stays set through the continue, so a character just produced by an
                    // escape cannot escape the next one: a\\/b gives a\.b.
                    prevSlash = true;
                    continue;
                }
                else
                {
                    chars[count] = (c == '\\') ? '\\' : separator;
                    count++;
                }
            }
            else if (c == '[')
            {
                chars[count] = separator;
                count++;
            }
            else if (c == ']')
            {
                // skip
            }
            else
            {
                chars[count] = c;
                count++;
            }

            prevSlash = false;
        }

        return new String(chars, 0, count);
    }
}
