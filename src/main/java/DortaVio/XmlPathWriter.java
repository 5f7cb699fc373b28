/*
 * Builds XML path names while parsing, so that element text and attributes can be routed to mapped
 * columns, including paths with array indexes such as [0] or [n]. startElement pushes a segment
 * onto pathBuilder and records its start in elementStart, and endElement truncates back to that
 * start, so pathBuilder follows the current element. setMappings scans the mapping keys once to
 * set the array flags and fill arrayAliases. writeValue and writeElement use these to rewrite
 * paths before passing values to parserSettings or the base class. Once an event handler stores an
 * error, later events are ignored.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class extends command output for xml data.
 */
public class XmlPathWriter extends XmlStream
{
    /**
     * Set by setMappings. hasArray is set when a mapping path has [ after its first character.
     * hasFirstIndex is set when that path has no [0], or has one before its last three characters.
     * hasArrayTail is set when any path ends with ].
     */
    protected boolean hasArray = false;
    protected boolean hasFirstIndex = false;
    protected boolean hasArrayTail = false;

    protected StringBuilder pathBuilder = new StringBuilder();
    /**
     * Start offset in pathBuilder for each open element, indexed by depth. It holds 64 nesting
     * levels.
     */
    private int[] elementStart = new int[64];
    /**
     * -1 means no segment has been recorded. It is reset whenever startElement rebuilds the path
     * at or above the root.
     */
    private int depth = -1;
    /**
     * Maps a path with every [0] removed to the path with only a trailing [0] removed. Any
     * attribute suffix is kept on both.
     */
    protected Hashtable<String,String> arrayAliases = new Hashtable<>();
    protected String elementName = "";
    /**
     * Set once startElement has appended the current segment. writePathValues does nothing until
     * then.
     */
    private boolean elementWritten = false;
    private ArrayList<String> pendingNames = new ArrayList<>();
    private ArrayList<String> pendingValues = new ArrayList<>();

    public XmlPathWriter(QueryContext2 quot) throws SqlException
    {
        super(quot);
    }

    @Override
    public void setMappings(Hashtable mappings) throws SqlException
    {
        super.setMappings(mappings, false);

        if (!hasMappings)
            return;

        Enumeration epc = pathMappings.keys();
        while (epc.hasMoreElements())
        {
            String path = (String)epc.nextElement();
            String attr = "";
            // The attribute part is split off so that the array checks see only the element path.
            // For a/b@id, attr is @id.
            int at = path.indexOf('@');
            if (at > 0)
            {
                attr = path.substring(at);
                path = path.substring(0, at);
            }
            if (!hasArrayTail && path.endsWith("]"))
                hasArrayTail = true;
            if (path.indexOf('[') > 0)
            {
                hasArray = true;
                // For a[0]/b, indexOf is 1, which is below 6 - 3, so a/b maps to a[0]/b. For
                // a[0]/b[0], a/b maps to a[0]/b. For a/b[0], the [0] is last, so no alias is
                // added.
                if (path.indexOf("[0]") < path.length() - 3)
                {
                    hasFirstIndex = true;
                    String alias = StringUtils.replace(path, "[0]", "");
                    if (path.endsWith("[0]"))
                        path = path.substring(0, path.length() - 3);

                    arrayAliases.put(alias + attr, path + attr);
                }
            }
        }
    }

    /**
     * Handles event of starting element.
     *
     * @param ns  Namespace of element.
     * @param ln  Local name of element.
     * @param qn  Qualified name of element.
     * @param ee Whether the element is empty element.
     */
    @Override
    public void startElement(String ns, String ln, String qn, boolean ee)
    {
        // Once an error has been stored, every later event is skipped.
        if (error != null)
            return;
        elementWritten = false;
        elementName = currentPath.toString();
        super.startElement(ns, ln, qn, ee);
        if (!parserSettings.isEnabled())
            return;

        try
        {
            // Past the root, the segment is /tag, or [n]/tag when pathState's second-to-last count
            // n is positive and elementName is mapped or seen. For example, a count of 2 gives
            // [2]/tag. At or above the root, the path is rebuilt from currentPath.
            if (pathBuilder.length() > parserSettings.getRootPath().length())
            {
                if (pathState.countAt(pathState.size() - 2) > 0 &&
                    elementName.length() > parserSettings.getRootPath().length() &&
                    (currentMapping != null || seenPaths.containsKey(elementName)))
                    findWildcardPath(
                        "[" + pathState.countAt(pathState.size() - 2) + "]/" + tagName);
                else
                    findWildcardPath("/" + tagName);
            }
            else
            {
                depth = -1;
                pathBuilder.setLength(0);
                findWildcardPath(currentPath.toString());
            }

            // Must be set before writePathValues, which returns early otherwise.
            elementWritten = true;
            writePathValues();
        }
        catch (Exception e)
        {
            // Exceptions are stored instead of thrown, since this method declares no checked
            // exceptions.
            error = e;
        }
    }

    /**
     * Handles end element of event.
     *
     * @param  ns    Name of the namespace.
     * @param  ln Local name of the element.
     * @param  qn Qualified name of the element.
     * @param ee Whether the element is empty element.
     */
    @Override
    public void endElement(String ns, String ln, String qn, boolean ee)
    {
        if (error != null)
            return;
        try
        {
            super.endElement(ns, ln, qn, ee);
            // Pops the segment that startElement pushed, restoring pathBuilder to the enclosing
            // path.
            checkMarkup();
        }
        catch (Exception e)
        {
            error = e;
        }
    }

    /**
     * Writes the attribute values of the current element.
     */
    @Override
    protected void writePathValues() throws SqlException
    {
        if (!parserSettings.isEnabled())
        {
            super.writePathValues();
            return;
        }

        if (!elementWritten)
            return;

        int n = parser.getAttributeCount();
        int i;
        for (i = 0; i < n; ++i)
        {
            String name;

            // An attribute of a repeated, already-seen element gets its count before the @, as in
            // a/b[3]@id. Otherwise the name is a/b@id.
            if (pathState.currentCount() > 0 && currentPath.length() > parserSettings.getRootPath().length()
                && seenPaths.containsKey(currentPath.toString()))
                name = pathBuilder.toString() + "[" + pathState.currentCount() + "]@" + parser.getAttributeName(i);
            else
                name = pathBuilder.toString() + "@" + parser.getAttributeName(i);
            super.writeAttributeVariants(name, i);

            writeElement(name, parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }

    /**
     * Writes value into command output.
     *
     * @param  label The value as string type.
     */
    @Override
    protected void writeValue(String label) throws SqlException
    {
        writeValue(label, false);
    }

    @Override
    protected void writeValue(String label, boolean skipValue) throws SqlException
    {
        String path = pathBuilder.toString();

        // The alias lookup maps a path written without [0] to its indexed mapping key before any
        // other check.
        if (hasFirstIndex && arrayAliases.containsKey(path))
            path = arrayAliases.get(path);
        if (hasArrayTail)
        {
            // With count 2, the path a/b is tried as a/b[2]. A match records the text, or null
            // when textFlag is set, under that mapping.
            String newPath = path + "[" + pathState.currentCount() + "]";
            if (pathMappings.containsKey(newPath))
                parserSettings.setMapped(newPath, (String)pathMappings.get(newPath),
                    textFlag ? null : textBuffer.toString());
        }

        // Returns only after the tail check, so indexed mappings are still recorded when the value
        // itself is skipped.
        if (skipValue)
            return;

        if (hasArray && pathMappings.containsKey(path))
        {
            parserSettings.setMapped(path, (String)pathMappings.get(path),
                textFlag ? null : textBuffer.toString());

            // Only paths with [ after the first character reach the base class, and then with
            // skipValue set to true.
            if (path.indexOf('[') > 0)
                super.writeValue(label, true);
            return;
        }

        if (cacheEnabled && parserSettings.isEnabled())
        {
           // Wildcard paths and directly mapped paths go to the base class with their value. Any
           // other path is stored in parserSettings, and the base class sees it with skipValue set
           // to true.
           if (hasWildcards && currentPath.indexOf(wildcardToken) > 0)
           {
               super.writeValue(label, false);
               return;
           }

           if (hasMappings && pathMappings.containsKey(path))
           {
               super.writeValue(label, false);
               return;
           }
            parserSettings.setValue(path, textFlag ? null : textBuffer.toString());
        }
        super.writeValue(label, true);
    }

    /**
     * Writes element values into command output.
     *
     * @param  label The name of the element.
     * @param  name Name of attribute.
     * @param  value Value of element.
     */
    @Override
    protected void writeElement(String label, String name, String value) throws SqlException
    {
        if (hasFirstIndex && arrayAliases.containsKey(label))
            label = arrayAliases.get(label);
        if (hasArrayTail)
        {
            // Turns a/b@id into a/b[n]@id using the current count. The label must contain @, or
            // substring throws.
            String newLabel = label.substring(0, label.lastIndexOf('@')) + "["
                + pathState.currentCount() + "]@" + name;
            if (pathMappings.containsKey(newLabel))
                parserSettings.setMapped(newLabel, (String)pathMappings.get(newLabel),
                    value);
        }
        if (hasArray && pathMappings.containsKey(label))
        {
            parserSettings.setMapped(label, (String)pathMappings.get(label), value);
            // An indexed label is reported to the base class as currentPath + @name rather than as
            // the label itself.
            if (label.indexOf("[") > 0)
                super.writeElement(currentPath.toString() + "@" + name, name, value, true);
            return;
        }

        // With caching on, attribute values go only to parserSettings. Otherwise they reach the
        // base class only when mappings exist.
        if (cacheEnabled && parserSettings.isEnabled())
        {
            parserSettings.setValue(label, value);
        }
        else if (hasMappings)
        {
            super.writeElement(
                currentPath.toString() + "@" + name, name, value, true);
        }
    }

    private void findWildcardPath(String pathElement)
    {
        // Pre-increment, so the first segment lands in slot 0 after depth was -1.
        ++depth;
        elementStart[depth] = pathBuilder.length();
        pathBuilder.append(pathElement);
    }

    private void checkMarkup()
    {
        if (depth < 0)
            return;
        // Truncating to the recorded start drops exactly this segment and anything appended after
        // it.
        pathBuilder.setLength(elementStart[depth]);
        --depth;
    }
}
