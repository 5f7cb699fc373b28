package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handler that emits flattened rows rather than XML tags. Column names are
 * derived from the element paths, and queued nodes are flushed in batches.
 */
public class XmlFlattenHandler extends XmlStream
{
    //Collections

    protected XmlIndenter writer = new XmlIndenter();
    /**
     * Built by findWildcardPath and cut back by growPathStack, with pathOffsets2 as the stack of
     * earlier lengths.
     */
    protected StringBuilder path = new StringBuilder();

    //Options

    /**
     * (int): [=100]: Number of queued child nodes at which the queue is flushed.
     */
    protected int batchSize = 100;

    /**
     * (bool): [=true]: When true, the children of nested items are written as separate columns.
     * When false, the combined text of the item is written.
     */
    protected boolean flatten = true;

    /**
     * (bool): [=true]: Separates aggregated values with line breaks.
     */
    private boolean trimNewlines = true;

    /**
     * Queue of parsed nodes waiting to be flushed.
     */
    protected ElementNode2 queue = new ElementNode2(true);

    /**
     * Paths whose values were written whole instead of flattened.
     */
    private Hashtable<String, String> emptyValues = new Hashtable<String, String>();

    /**
     * (bool): [=false]: Omit empty values.
     */
    private boolean omitEmpty = false;

    /**
     * Number of rows written since the last flush.
     */
    protected int elementCount = 0;

    //internal

    /**
     * (int): [=0]: Maximum number of indexed occurrences per path.
     * 0 disables indexed output, a negative value removes the limit.
     */
    protected int maxItems = 0;

    /**
     * Maximum nesting level for indexed output.
     */
    private int maxDepth = 1;

    /**
     * Stack of offsets into {@link #path}.
     */
    private int[] pathOffsets2 = new int[64];
    /**
     * -1 means the stack is empty. At most 64 parts can be pushed.
     */
    private int pathDepth2 = -1;

    public XmlFlattenHandler(QueryContext2 ctx) throws SqlException {
        super(ctx);

        parserSettings.setRecordKeys(true);
    }

    @Override
    public void flushAndClose() throws SqlException
    {
        // A root-level queue can still sit one level inside its parent. Climbing back lets the
        // final flush see every queued row.
        if (rootLevelPath && parserSettings.hasParent() && queue.getParent() != null)
            queue = queue.getParent();  //Return to the top-level queue.

        // Forced, so rows below batchSize are still written. clearAll runs only after they are.
        flushQueue(true);
        queue.clearAll();

        super.flushAndClose();
    }

    /**
     * Gets the unsupported entries collected by the parser settings.
     *
     * @return Hashtable of unsupported entries
     */
    @Override
    public Hashtable<String, String> flattenUnsupported() throws SqlException
    {
        return parserSettings.getKeyNames();
    }

    /**
     * Gets the paths whose values were written whole instead of flattened.
     */
    @Override
    public Hashtable<String, String> flattenUnsupportedMap() throws SqlException
    {
        return emptyValues;
    }

    /**
     * Sets the maximum number of indexed occurrences written per path.
     * 0 disables indexed output, a negative value removes the limit.
     *
     * @param value the maximum number of indexed occurrences
     */
    public void setMaxItems(int value)
    {
        maxItems = value;
    }

    /**
     * Sets whether the children of nested items are written as separate columns.
     *
     * @param value true to flatten children, false to write the combined text
     */
    public void setFlatten(boolean value)
    {
        flatten = value;
    }

    /**
     * Sets whether aggregated values are separated with line breaks.
     *
     * @param value the new setting
     */
    public void setTrimNewlines(boolean value)
    {
        trimNewlines = value;
        // The queue and writer are kept in step here; setting only the field would leave them on
        // the old value.
        queue.setEnabled(trimNewlines);
        writer.setTrimNewlines(trimNewlines);
    }

    /**
     * Sets the number of queued items at which the queue is flushed.
     *
     * @param value number of items to allow before flush
     */
    public void setBatchSize(int value)
    {
        // With 0 or less, any non-empty top-level queue is flushed at each check.
        batchSize = value;
    }

    /**
     * Set flatten statements with empty values
     *
     * @param value if true omit values from flatten statements
     */
    public void setOmitEmpty(boolean value)
    {
        omitEmpty = value;
    }

    /**
     * Element maps are not supported by this handler.
     *
     * @param value the mappings
     */
    @Override
    public void setMappings(Hashtable value) throws SqlException
    {
        // Always throws.
        throw new SqlException("XmlStreamFlatten", "ElementMap is not available here.  Please use XmlStream, XmlStreamIndexed or XmlStreamAggregates");
    }

    /**
     * Queues the started element and its attributes.
     *
     * @param uri namespace uri
     * @param localName local name of tag without prefix
     * @param qName tag name with prefix
     * @param isEmpty is as stated
     */
    @Override
    public void startElement(String uri, String localName, String qName, boolean isEmpty)
    {
        // Errors are stored in error instead of thrown, and every later callback returns at once.
        if (error != null) return;  //A previous error stops processing

        // Creates a single "/" root queue, so a document without a parent path still has a row
        // queue.
        if (rootLevelPath && !parserSettings.hasParent() && currentPath.length() == 0)
            queue = queue.addChild("/", ""); //Root node

        // The queue work below reads currentPath after the base class has handled the element.
        super.startElement(uri, localName, qName, isEmpty);
        // Nothing is queued until the parser settings report a parent.
        if (!parserSettings.hasParent()) return;

        try
        {
            // An element at exactly the row path opens a new child queue, one per row. Deeper
            // elements are added to the current row. An empty element with pending text is not
            // added.
            if (currentPath.length() == parserSettings.getCurrentPath().length())
                queue = queue.addChild(currentPath.toString(), tagName);
            else if (!isEmpty || StringUtils.isNullOrEmpty(pendingText))
                queue.addElement(currentPath.toString(), tagName);

            if (flattenEnabled)
            {
                int nPendingAttributes = parser.getAttributeCount();
                for (int i = 0; i < nPendingAttributes; i++)
                {   //Push attributes to the queue.
                    queue.addValue(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
        }
        catch (Exception ex)
        {
            error = ex;
        }
    }

    /**
     * Stores the text of the ended element in the queue.
     *
     * @param uri namespace uri
     * @param localName local name of tag without prefix
     * @param qName tag name with prefix
     * @param isEmpty is as stated
     */
    @Override
    public void endElement(String uri, String localName, String qName, boolean isEmpty)
    {
        if (error != null) return;  //A previous error stops processing

        try
        {
            if (parserSettings.hasParent())
            {
                // An element at the row path that has text gets an entry too. A prefix is
                // stripped, so "ns:item" becomes "item"; a colon at index 0 is kept.
                if (textBuffer.length() > 0 && currentPath.length() == parserSettings.getCurrentPath().length())
                    //fix for inline value tags.
                    queue.addElement(currentPath.toString(), (localName.indexOf(':') > 0 ? localName.substring(localName.indexOf(':') + 1) : localName));

                // Same condition as in startElement, so every element added there is removed here.
                // With omitEmpty set and textFlag true, null is stored instead of the text.
                if (!isEmpty || StringUtils.isNullOrEmpty(pendingText))
                    queue.removeElement(currentPath.toString(), (omitEmpty && textFlag) ? null : textBuffer.toString());

                // Mirrors the child queue opened in startElement and returns to the parent queue.
                if (currentPath.length() == parserSettings.getCurrentPath().length())
                    queue = queue.getParent();
            }

            super.endElement(uri, localName, qName, isEmpty);
        }
        catch (Exception ex)
        {
            error = ex;
        }
    }

    @Override
    protected void emitPendingPages() throws SqlException
    {
        // The base class's page emission goes through the batch check here. flushNode calls
        // super.emitPendingPages directly so it does not loop back into this method.
        flushQueue(false);
    }

    /**
     * Does nothing; elements are written as rows instead.
     *
     * @param uri namespace uri
     * @param prefix namespace prefix
     * @param localName local name of tag without prefix
     * @param isEmpty is as stated
     */
    @Override
    protected void writeElement(String uri, String prefix, String localName, boolean isEmpty) throws SqlException
    {
    }

    /**
     * Does nothing in this handler.
     */
    @Override
    protected void writePathValues() throws SqlException
    {
    }

    /**
     * Does nothing in this handler.
     *
     * @param nodeValue value to write
     */
    @Override
    protected void writeValue(String nodeValue) throws SqlException
    {
    }

    protected void sameDepth(String fullName, String localName) throws SqlException
    {
    }

    /**
     * Writes the queued nodes as rows and resets the queue.
     *
     * @param flush forces a flush even if the batch size is not reached
     */
    protected void flushQueue(boolean flush) throws SqlException
    {
        // Unless forced, only the top-level queue flushes, and only once it holds batchSize rows.
        // Example: with batchSize 100, 99 rows write nothing and the 100th triggers the flush.
        if (flush || (queue.getParent() == null && queue.hasChildren() && queue.getChildren().size() >= batchSize))
        {
            elementCount = 0;
            if (queue.hasChildren())
            {
                Vector nodes = queue.getChildren();
                for (int i = 0; i < nodes.size(); i++)
                {
                    flushNode((ElementNode2)nodes.get(i));
                }
            }

            // Not reached when flushNode throws, so the queue keeps its rows in that case.
            queue.reset();
        }
    }

    /**
     * The parameter hides the queue field; only the node passed in is written. pushNode and pop
     * must stay paired around everything written for this node.
     */
    protected void flushNode(ElementNode2 queue) throws SqlException
    {
        parserSettings.pushNode(queue.getName());

        // Maps each element name to its occurrence kind, which processElement reads.
        Hashtable attributes = queue.getCounts();
        Hashtable indexes = new Hashtable();
        // Repeated values are joined in flats across all elements of this node and written once at
        // the end.
        Hashtable flats = new Hashtable();

        //Write all the related node values plus any attributes
        processAttributes(queue.getName(), queue.getFirstElement());
        for (int i = 0; i < queue.getElementCount(); i++)
        {
            processNode(queue.getElementAt(i), attributes, indexes, flats, 0);
        }

        if (flats.size() > 0)
        {   //Save the aggregated values.
            for (Enumeration enumKey = flats.keys(); enumKey.hasMoreElements();)
            {
                String sTx = (String)enumKey.nextElement();
                writeValue(sTx, ((StringBuilder)flats.get(sTx)).toString());
            }
        }

        // Nested rows are flushed after this node's own values, while this node is still pushed.
        if (queue.hasChildren()) //Nested entities
        {
            Vector nodes = queue.getChildren();
            for (int i = 0; i < nodes.size(); i++)
            {
                flushNode((ElementNode2)nodes.get(i));
            }
        }

        // Counts only rows written under a parent.
        if (parserSettings.hasParent())
            elementCount++;

        parserSettings.pop();

        super.emitPendingPages();
    }

    /**
     * Processes a queued element under its own name.
     */
    private void processNode(ElementNode item, Hashtable<String, Integer> attributes, Hashtable<String, Integer> indexes, Hashtable<String, StringBuilder> flats, int level) throws SqlException
    {
        processElement(item.getName(), item, attributes, indexes, flats, level);
    }

    /**
     * Writes the values of an element according to its occurrence kind:
     * 0 for a single value, 1 for an element with children, 2 for a repeated element.
     *
     * @param path column path of the element
     * @param item the element
     */
    protected void processElement(String path, ElementNode item, Hashtable<String, Integer> attributes, Hashtable<String, Integer> indexes, Hashtable<String, StringBuilder> flats, int level) throws SqlException
    {
        // -1 when the name has no recorded kind; such an element writes nothing.
        int sequenceId = attributes.containsKey(item.getName()) ? (int)attributes.get(item.getName()) : -1;

        if (sequenceId == 0)
        {   //Singular values
            // The row element itself is written with its name through writeValueAt.
            if (parserSettings.hasParent() && parserSettings.getCurrentPath().length() == path.length())
                writeValueAt(path, item.getValue(), item.firstValue());
            else
                writeValue(path, item.firstValue());

            processAttributes(path, item);
        }
        else if (sequenceId == 1)
        {   //Child entries, include all
            if (flatten)
            {
                processAttributes(path, item);
                if (item.hasChildren())
                {
                    for (ElementNode child : item.getChildren())
                    {
                        // The child's value, not its name, forms the next path part.
                        processElement(path + "/" + child.getValue(), child, attributes, indexes, flats, level);
                    }
                }
            }
            else
            {
                // Recorded so flattenUnsupportedMap reports the paths that were written whole.
                emptyValues.put(path, "");
                writeValue(path, item.firstValue());
            }
        }
        else if (sequenceId == 2)
        {   //Repeated elements are aggregated and, optionally, written with an index suffix

            emptyValues.put(path, "");

            if (!flats.containsKey(path))
                flats.put(path, new StringBuilder());
            StringBuilder tempstr = flats.get(path);

            // Occurrences are joined with CRLF when trimNewlines is set, so "a" then "b" give
            // "a\r\nb". Otherwise they run together as "ab".
            if (trimNewlines && tempstr.length() > 0)
                tempstr.append("\r\n");

            tempstr.append(item.firstValue());

            // Indexed columns need a non-zero maxItems. With maxDepth 1, only top-level repeats
            // (level 0) get them; nested repeats are only aggregated.
            if (checkMarkup() && level < maxDepth)
            {
                int n = 0;
                // Occurrences are counted per path within one flushNode call, starting at 0.
                if (!indexes.containsKey(path))
                    indexes.put(path, n);
                else
                {
                    n = (int)indexes.get(path) + 1;
                    indexes.put(path, n);
                }

                // A negative maxItems means no limit. Example: with maxItems 2, path[0] and
                // path[1] are written, and a third occurrence is only aggregated.
                if (maxItems >= 0 && n >= maxItems)
                {

                }
                else
                {
                    String newpath = path + "[" + n + "]";
                    if (!item.hasChildren())
                    {
                        // A leaf writes its first value.
                        writeValue(newpath, item.getValues().get(0));
                        processAttributes(newpath, item);
                    }
                    else if (!flatten)
                    {
                        emptyValues.put(newpath, "");
                        writeValue(newpath, item.firstValue());
                    }
                    else
                    {
                        processAttributes(newpath, item);
                        for (ElementNode child : item.getChildren())
                        {
                            // level + 1 keeps nested repeats from being indexed again under the
                            // default maxDepth.
                            processElement(newpath + "/" + child.getValue(), child, attributes, indexes, flats, level + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the attribute values of an element.
     *
     * @param nodePath query path to the node element
     * @param item node element entry
     */
    protected void processAttributes(String nodePath, ElementNode item) throws SqlException
    {
        if (flattenEnabled && item.hasKeyNames())
        {
            for (int i = 0, n = item.getKeyNames().size(); i < n; i++)
            {
                // The column name is path@attribute. Key names and key values are parallel lists.
                writeValue(nodePath + "@" + item.getKeyNames().get(i), item.getKeyValues().get(i));
            }
        }
    }

    /**
     * Writes a value for the given path to the current row.
     */
    protected void writeValue(String sPath, String value) throws SqlException
    {
        parserSettings.addColumn(sPath, value);
    }

    /**
     * Writes a named value for the given path to the current row.
     */
    protected void writeValueAt(String sPath, String sName, String value) throws SqlException
    {
        parserSettings.addColumn(sPath, sName, value);
    }

    private boolean checkMarkup()
    {
        return maxItems != 0;
    }

    /**
     * Checks an occurrence count against the limit. A negative limit bypasses it entirely.
     *
     * @param n current occurrence count for a path
     * @return true if the occurrence is within the limit
     */
    private boolean withinLimit(int n)
    {
        // Example: maxItems 2 accepts n = 0 and 1; maxItems -1 accepts any n.
        return maxItems < 0 || n < maxItems;
    }

    /**
     * Appends a part to the path and pushes its offset.
     *
     * @param path the part to append
     */
    private void findWildcardPath(String path)
    {
        pathDepth2++;
        // The length before appending is saved so growPathStack can cut back to it.
        pathOffsets2[pathDepth2] = this.path.length();
        this.path.append(path);
    }

    /**
     * Removes the last pushed part from the path.
     */
    private void growPathStack()
    {
        // Does nothing when the stack is empty.
        if (pathDepth2 < 0) return;

        path.setLength(pathOffsets2[pathDepth2]);
        pathDepth2--;
    }
}
