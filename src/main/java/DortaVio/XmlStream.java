package DortaVio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Streams XML into rows. A new row is started each time one of the
 * configured repeat paths is entered.
 */
public class XmlStream extends XmlStreamBase implements ContentHandler, ParseListener {
    public static int eventTypeStart = XmlStreamConstants.ROW_TWO;
    public static int eventTypeEnd = XmlStreamConstants.ROW_THREE;

    //setup values
    protected String markup = null;
    protected Hashtable pathMappings = null;
    protected boolean cacheEnabled = true;
    protected ArrayList<String> repeatPaths = new ArrayList<String>();
    protected ArrayList<String> wildcardPaths = new ArrayList<String>();
    protected boolean flattenEnabled = true;
    protected String wrapperPath = "";
    private boolean preserveWhitespace = true;
    private boolean repeatPathEnabled = false;

    //page data
    protected String pageTemplate = "{0}";
    protected String pageMarkerPath = null;


    //state space
    protected XmlStreamCounter pathState = new XmlStreamCounter();
    protected XmlStreamConstants parserSettings = new XmlStreamConstants();
    protected StringBuffer textBuffer = new StringBuffer();
    protected String pendingText = null;
    protected boolean textFlag = false;
    protected StringBuilder currentPath = new StringBuilder(1024);
    /**
     * pathOffsets[i] holds the length currentPath had before segment i was appended, so popPath
     * can cut back to it. Example: pushing "/root" and then "/item" stores 0 and 5 and gives
     * "/root/item"; one pop restores "/root".
     */
    private int[] pathOffsets = new int[64];
    /**
     * -1 means the path stack is empty.
     */
    private int pathDepth = -1;

    //cached values
    protected boolean hasMappings = false;
    protected boolean hasWildcards = false;
    protected boolean hasAttributePaths = false;
    protected Hashtable attributeParents = null;
    protected Hashtable wildcardCache = new Hashtable();
    protected Hashtable seenPaths = new Hashtable();
    protected boolean rootLevelPath = false;

    //page state
    protected String pageContent = null;
    protected boolean pageWritten = false;

    protected QueryContext2 context;

    //xml parser
    protected XmlParser parser;


/*
 * streaming
 */
    //current row information
    protected StreamConsumer consumer;
    protected String currentKey = null;

    //tag information
    protected String lastTagName = null;
    protected String tagName = null;


    /**
     * A null context is rejected because every row is created and added through it.
     */
    public XmlStream(QueryContext2 qc) throws SqlException {
        if (qc == null)
            throw new SqlException("XmlStream", "The context must be specified for XmlStream to create items.");

        this.context = qc;
        parserSettings.setLimit(XmlStreamConstants.NO_LIMIT);
    }

    /*
     * parsing methods
     */

    /**
     * Parses the given XML text, using "/" as the repeat path.
     * @param root the XML text to parse
     */
    public void openRoot(String root) throws SqlException {
        openPath(root, "/");
    }

    /**
     * Parses the given XML text.
     * @param path The xml path used to build the row data
     * @param rootXPath The XML text to parse
     */
    public void openPath(String rootXPath, String path) throws SqlException {
        // An empty path adds nothing, and configureParser then falls back to "/" as the only
        // repeat path.
        ArrayList<String> paths = new ArrayList<String>();
        if (path.length() > 0)
            paths.add(path);

        openStream(rootXPath, paths);
    }

    /**
     * Configures the parser with the given paths, parses the XML text and flushes the rows.
     */
    public void openStream(String rootXPath, ArrayList<String> paths) throws SqlException {
        // Configuration must come first because it creates the parser that writeString feeds.
        // flushAndClose then emits rows still pending after the last element.
        configureParser(paths);
        writeString(rootXPath);
        flushAndClose();
    }

    /**
     * This only configures the parser. The XML is fed afterwards through writeChars or
     * writeString, followed by flushAndClose.
     */
    public void openFragment(String path) throws SqlException {
        // configure the parser
        ArrayList<String> paths = new ArrayList<String>();
        if (path.length() > 0)
            paths.add(path);

        configureParser(paths);
    }

    /**
     * Each call builds a new parser and clears the repeat, wildcard and seen-path state, so one
     * instance can parse several documents in turn. The mappings set through setMappings are kept.
     */
    public void configureParser(ArrayList<String> xpaths) throws SqlException {
        //initialize the parser
        parser = new XmlParser(this);
        parser.setBuildDom(false);
        parser.setValidate(false);
        parser.config("CacheContent=False");
        parser.config("Charset=" + charset);
        parser.config("StringProcessingOptions=1");
        parser.config("DisableEvalEntityEvent=True");
        parser.config("PreserveWhitespace=" + preserveWhitespace);

        //prepare for parsing
        repeatPaths.clear();
        wildcardPaths.clear();
        wildcardCache.clear();
        seenPaths.clear();
        rootLevelPath = false;
        // With no paths, the document root acts as the only repeat path and rootLevelPath is set.
        if (xpaths.size() == 0) {
            // if no xpaths are provided, then default to root node container behavior
            repeatPaths.add("/");
            rootLevelPath = true;
        } else {
            String mappingPath;
            for (String xpath : xpaths) {
                mappingPath = resolvePath(xpath, true);
                // Only a wildcard found after the first character makes a wildcard path. A
                // wildcard at index 0 leaves the path in repeatPaths.
                if (mappingPath.indexOf(wildcard) > 0) {
                    wildcardPaths.add(mappingPath);
                } else {
                    repeatPaths.add(mappingPath);

                    // A resolved path of length one, such as "/", switches on root-level behavior.
                    if (mappingPath.length() == 1)
                        rootLevelPath = true;
                }
            }
        }

        //reset the parser state
        parserSettings.reset();
        currentPath.setLength(0);
        // A fresh 64-slot array drops any growth left over from an earlier document.
        pathOffsets = new int[64];
        pathDepth = -1;

        //cache configuration
        hasMappings = ((pathMappings != null) && (pathMappings.size() > 0));
        hasWildcards = ((wildcardPaths != null) && (wildcardPaths.size() > 0));
    }

    public void finishParser() {
        parser.finish();
    }

    /**
     * The expected markup is checked once, before the first input. It must contain "xml" qualified
     * by wrapperPath. It is then cleared, so later chunks skip the check.
     */
    private void checkMarkup() throws SqlException {
        if (markup != null) {
            if (!markup.contains(StringUtils.qualify(wrapperPath, "xml")))
                throw ErrorFactory2.create("500", "Invalid XML markup. Expected xml, but instead found [{0}].", new Object[]{markup});
        }

        if (markup != null)
            markup = null; // only check markup once
    }

    public void writeChars(char[] data, int start, int count) throws SqlException {
        // A failure stored by an earlier parser callback is raised here, before any more input is
        // parsed.
        checkError();
        checkMarkup();

        try {
            parser.input(data, start, count);
        } catch (Exception ex) {
            // Parser messages containing "Invalid XML" are reported as a 500 "Expected xml" error.
            // Any other parser failure becomes a plain 500 SqlException with the same message.
            if (StringUtils.getMessage(ex).contains("Invalid XML")) {
                throw ErrorFactory2.create("500", "{0} Expected xml, but could not parse the response.", new Object[] {StringUtils.getMessage(ex)});
            } else {
                throw new SqlException("500", StringUtils.getMessage(ex));
            }
        }
    }

    public void writeString(String data) throws SqlException {
        checkError();
        checkMarkup();

        try {
            parser.inputString(data);
        } catch (Exception ex) {
            if (StringUtils.getMessage(ex).contains("Invalid XML")) {
                throw ErrorFactory2.create("500", "{0} Expected xml, but could not parse the response.", new Object[] {StringUtils.getMessage(ex)});
            } else {
                throw new SqlException("500", StringUtils.getMessage(ex));
            }
        }
    }

    /**
     * Pops the open parent and emits its rows, then resets the state. checkError runs last, so
     * rows completed before a stored failure are still emitted.
     */
    public void flushAndClose() throws SqlException {
        //close the current parent path and emit any pending rows
        if (parserSettings.hasParent() || parserSettings.hasRows()) {
            parserSettings.pop();
            emitPendingPages();
        }

        //reset the parser state
        parserSettings.reset();

        checkError();
    }

    /*
     * flattening related functionality
     */
    public java.util.Hashtable<String, String> flattenUnsupported() throws SqlException {
        throw new SqlException("XmlStream", "Use XmlStreamFlatten for flattening functionality.");
    }
    public java.util.Hashtable<String, String> flattenUnsupportedMap() throws SqlException {
        throw new SqlException("XmlStream", "Use XmlStreamFlatten for flattening functionality.");
    }

    /**
     * When a consumer is set, each completed row is passed to it instead of being added to the context.
     */
    public void setConsumer(StreamConsumer newConsumer) {
        this.consumer = newConsumer;
    }

    public void setMappings(Hashtable newMappings) throws SqlException {
        setMappings(newMappings, true);
    }

    protected void setMappings(Hashtable newMappings, boolean isPaths) throws SqlException {
        this.pathMappings = prepareMappings(newMappings, mappingOptions, isPaths);

        // This tests the map passed in, not the prepared pathMappings.
        hasMappings = ((newMappings != null) && (newMappings.size() > 0));
        if (hasMappings) {
            Enumeration pathEnum = pathMappings.keys();
            String thispath;
            while (pathEnum.hasMoreElements()) {
                thispath = (String)pathEnum.nextElement();

                // Only a predicate in the last segment counts. Example: in
                // "/root/type@version[@lang=en]" the last slash is at 5, and "[@" sits at 13
                // within "/type@version[@lang=en]". That caches "/root/type@version" as an
                // attribute parent.
                if (thispath.contains("[@")) {
                    int slashIndex = thispath.lastIndexOf('/');
                    int predicateIndex = thispath.substring(slashIndex).indexOf("[@");
                    if (predicateIndex > 0) {
                        hasAttributePaths = true;

                        //cache the parents of the attribute paths
                        if (attributeParents == null)
                            attributeParents = new Hashtable();

                        // The values are never read; the table serves as a set of keys.
                        attributeParents.put(thispath.substring(0, slashIndex + predicateIndex), "");
                    }
                }
            }
        }
    }

    public void setCacheEnabled(boolean setCacheFlag) {
        cacheEnabled = setCacheFlag;
    }

    /**
     * Also applied to a parser that already exists, because configureParser reads the flag only
     * when it builds a new one.
     */
    public void setPreserveWhitespace(boolean whitespaceFlag) {
        preserveWhitespace = whitespaceFlag;
        if (parser != null)
            parser.config("PreserveWhitespace=" + whitespaceFlag);
    }

    public void setParserFlag(boolean parseFlag) {
        parserSettings.setLowerCase(parseFlag);
    }

    public void setIndex(int newIndex) {
        parserSettings.setNamingMode(newIndex);
    }

    public void setName(String newName) {
        parserSettings.setLevel(newName);
    }

    public void setDepth(int newDepth) {
        parserSettings.setJoinStyle(newDepth);
    }

    public void setSeparator(char newSeparator) {
        parserSettings.setSeparator(newSeparator);
    }

    public void setValue(String newValue) {
        parserSettings.setJoinSeparator(newValue);
    }

    public void setVersionFlag(boolean versionFlag) {
        flattenEnabled = versionFlag;
    }

    public void setWrapperPath(String wrapperpath) {
        wrapperPath = wrapperpath;
    }

    /**
     * When enabled, each new row gets _repeatpath (and for wildcard paths
     * _wildcardrepeatpath) columns.
     */
    public void setBufferFlag(boolean bufferFlag) {
        repeatPathEnabled = bufferFlag;
    }


    /**
     * Null or empty resets the template to the default "{0}".
     */
    public void setPageTemplate(String newPageTemplate) {
        if (!StringUtils.isEmpty(newPageTemplate))
            this.pageTemplate = newPageTemplate;
        else
            pageTemplate = "{0}";
    }

    public void setPageMarkerPath(String markerPath) {
        pageMarkerPath = normalizePath(markerPath);
    }

    /*
     * aggregate related functionality
     */
    public void setAggregateFlag(boolean b) throws SqlException {
        throw new SqlException("XmlStream", "Use XmlStreamAggregate for aggregate functionality.");
    }
    public void setAggregateMappings(Hashtable aggregateMappings) throws SqlException{
        throw new SqlException("XmlStream", "Use XmlStreamAggregate for aggregate functionality.");
    }

    public void setMarkup(String markupRepresentation) {
        markup = markupRepresentation;
    }

    @Override
    public void characters(String data) {
        if (error != null)
            return;

        //accumulate the text that may be encountered
        try {
            textBuffer.append(data);
        } catch (Exception ex) {
            error = ex;
        }
    }

    @Override
    public void startElement(String nsuri, String localname, String qname, boolean hasValue) {
        if (error != null)
            return;

        //keep any pending text of the parent element
        if (textBuffer.length() > 0) {
            pendingText = textBuffer.toString();
            textBuffer.setLength(0);
            textFlag = false;
        }

        textFlag = hasValue;
        try {
            // The stack grows before pushPath, so the offset write at pathDepth + 1 stays in
            // bounds.
            if (pathDepth == (pathOffsets.length - 1))
                growPathStack();

            //XPath paths do not support namespaces like "/ns:tag", so remove namespaces here
            int index = qname.indexOf(':');
            if (index > 0)
                tagName = qname.substring(index + 1);
            else
                tagName = qname;

            //keep track of the node names
            pathState.push(tagName);

            // The element's parent path is marked in seenPaths as having children. endElement
            // later writes no value for a marked path whose text is empty.
            if (pendingText == null) {
                //remember the parent path
                currentKey = currentPath.toString();
                if (!seenPaths.contains(currentKey)) {
                    seenPaths.put(currentKey, "");
                }

                if (hasWildcards)
                    if (parserSettings.getCurrentPath().equals(currentKey))
                        if (currentKey.endsWith("/" + wildcard)) {
                            // Replaces the final character of the key with lastTagName, the tag
                            // seen under this wildcard before.
                            String wildcardPathKey = currentKey.substring(0, currentKey.length() - 1) + lastTagName;
                            seenPaths.put(wildcardPathKey, "");
                        }

            } else if (hasValue) {
                if (seenPaths.containsKey(currentPath.toString())) {
                    seenPaths.remove(currentPath.toString());
                }
            }

            // In root-level mode, the document element opens the "/" parent before its own segment
            // is pushed.
            if (rootLevelPath) {
                if (!parserSettings.hasParent()) {
                    if (currentPath.length() == 0)
                        parserSettings.pushNode("/");
                }
            }

            pushPath("/" + tagName);

            //check for a repeat path (which implies a new record)
            String pathString = currentPath.toString();
            currentMapping = hasMappings ? (String)pathMappings.get(pathString) : null;

            if (hasWildcards) {
                String wildcardPath = findWildcardPath(pathString);
                // A wildcard match that differs from the open parent starts a new row set. Pending
                // rows are emitted first, so they stay with the old parent.
                if (!StringUtils.isEmpty(wildcardPath) && !(parserSettings.getCurrentPath().equals(wildcardPath))) {
                    //flush the current rows and start a new parent path for the wildcard
                    emitPendingPages();

                    parserSettings.pushNode(wildcardPath);

                    //add the repeat path columns
                    if (repeatPathEnabled) {
                        StringBuilder currentPathStr = new StringBuilder();
                        // _repeatpath records the real tag names from pathState, while
                        // _wildcardrepeatpath records the pattern with "%" shown as "*".
                        for (int index2 = 0; index2 < pathState.size(); index2++) {
                            currentPathStr.append("/").append(pathState.get(index2));
                        }

                        parserSettings.addColumn(wildcardPath + "[_repeatpath]", "_repeatpath", currentPathStr.toString());
                        parserSettings.addColumn(wildcardPath + "[_wildcardrepeatpath]", "_wildcardrepeatpath", StringUtils.replace(wildcardPath, "%", "*"));
                    }

                    //recompute the xpath stack
                    currentPath.setLength(0);
                    currentPath.append(wildcardPath);

                    int index1 = -1;
                    pathDepth = -1;
                    // Starting at -1 and incrementing before each search visits every slash once,
                    // including the one at index 0.
                    do {
                        //get matching xpath offset
                        index1++;
                        index1 = wildcardPath.indexOf('/', index1);
                        if (index1 >= 0) {
                            pathDepth++;
                            pathOffsets[pathDepth] = index1;
                        }
                    } while (index1 >= 0);

                    lastTagName = tagName;
                }
            }

            // Only an exact match opens a row set. Rows still pending are emitted first, so they
            // are not mixed into the new set.
            if (repeatPaths.contains(pathString)) {
                //flush the current rows and start a new row set
                emitPendingPages();

                //set the path
                if (repeatPathEnabled) {
                    // The _repeatpath column is added only when the parent changes, not for each
                    // repeated sibling.
                    if (!parserSettings.getCurrentPath().equals(pathString)) {
                        //new parent path: add the repeat path column
                        parserSettings.pushNode(pathString);
                        parserSettings.addColumn(pathString + "[_repeatpath]", "_repeatpath", pathString);
                    } else {
                        parserSettings.pushNode(pathString);
                    }
                } else {
                    //normal parsing
                    parserSettings.pushNode(pathString);
                }
            }

            if (flattenEnabled) {
                //add the attribute names and values as columns/values
                writePathValues();
            }
        } catch (Exception ex) {
            error = ex;
        }
    }

    @Override
    public void endElement(String nsuri, String localname, String qname, boolean missingClosingTag) {
        if (error != null) return;

        //strip out namespaces if present
        //XPath paths do not support namespaces like "/ns:tag", so remove namespaces here
        if (qname.indexOf(':') > 0)
            tagName = qname.substring(qname.indexOf(':') + 1);
        else
            tagName = qname;

        //retrieve the path and trim if necessary
        boolean skipWriteValue = false;
        String pathString = currentPath.toString();

        //the current parent element is being closed
        if (parserSettings.hasParent() && pathString.equals(parserSettings.getCurrentPath())) {
            try {
                if (!seenPaths.containsKey(pathString)) {
                    writeValue(tagName);
                }

                parserSettings.pop();
                skipWriteValue = true;
            } catch (Exception ex) {
                error = ex;
            }
        }

        // Closing the document element flushes the remaining rows. In root-level mode with a
        // parent still open, the element's value is written instead.
        if (pathDepth == 0) {
            try {
                if (rootLevelPath) {
                    if (parserSettings.hasParent()) {
                        writeValue(tagName);
                    } else {
                        emitPendingPages();
                    }
                } else {
                    emitPendingPages();
                }

                //forget any accumulated characters and move up a path
                textFlag = false;
                textBuffer.setLength(0);

                pathState.pop();
                popPath();
                return;
            } catch (Exception ex) {
                error = ex;
            }
        } else if (hasWildcards && pathString.endsWith("/" + wildcard)) {
            // for wildcard paths
            String wildcardPathKey = pathString.substring(0, pathString.length() - 1) + tagName;

            if (seenPaths.containsKey(wildcardPathKey)) {
                pathState.pop();
                popPath();
                return;
            }
        } else if (seenPaths.containsKey(pathString)) {
            // for regular paths
            if (textBuffer.length() == 0) {
                pathState.pop();
                popPath();
                return;
            }

            // we potentially have values - so reset the seen mark
            seenPaths.remove(pathString);
        }

        //add the value for this row
        try {
            if (!skipWriteValue)
                writeValue(tagName);
        } catch (Exception ex) {
            error = ex;
        }

        //forget the text content and move up a level
        textFlag = false;
        textBuffer.setLength(0);
        // Restores the parent's text saved in startElement, so text around a child stays with the
        // parent.
        if (pendingText != null) {
            textBuffer.append(pendingText);
            pendingText = null;
        }

        pathState.pop();
        popPath();
    }

    @Override
    public void appendData(String nsuri, String content) {
        if (error != null) return;

        //buffer the text
        textBuffer.append(content);
    }

    @Override
    public void processingInstruction(String value) { }

    @Override
    public void entityEvent(int entityEvent, String value) { }

    @Override
    public void attributeEvent(String value, String[] params) { }

    @Override
    public void commentEvent(String value) { }

    @Override
    public void startDocumentEvent(String value) { }

    @Override
    public void endDocumentEvent(String value) { }

    @Override
    public void skippedEntityEvent(String value, String value2) { }

    @Override
    public void warningEvent(String value) { }

    public void errorEvent(String value) { }

    /**
     * This helper method writes out the attributes of the current element.
     */
    protected void writePathValues() throws SqlException {
        String pathString;

        // Each attribute is written as a plain column after any predicate variants.
        for (int index = 0; index < parser.getAttrCount(); index++) {
            //example: XPath = currentPath = "/root/type" with attributeName "version"
            pathString = currentPath.toString() + "@" + parser.getAttrName(index);

            //check if we can write out additional values for the predicate
            writeAttributeVariants(pathString, index);

            //write out the default value
            writeElement(pathString, parser.getAttrName(index), parser.getAttrValue(index));
        }
    }

    /**
     * This helper method writes out attribute values for mapped paths with attribute predicates.
     */
    protected void writeAttributeVariants(String pathString, int startIndex) throws SqlException {
        // Example: with a mapping for "/root/type@version[@lang=en]", <type version="2" lang="en">
        // under /root also writes "2" under that mapping. The attribute at startIndex is skipped,
        // so it is never paired with itself.
        if (hasAttributePaths)
            if (attributeParents.containsKey(pathString)) {
                //process the other paths
                for (int index = 0; index < parser.getAttrCount(); index++) {
                    if (startIndex != index) {
                        //calculate the attribute part of the path, example: [@someattribute=value]
                        String attributePred = "[@" + parser.getAttrName(index) + "=" + parser.getAttrValue(index) + "]";
                        String attributePath = pathString + attributePred;
                        if (pathMappings.containsKey(attributePath)) {
                            //we found an attribute path
                            writeElement(attributePath, parser.getAttrName(startIndex), parser.getAttrValue(startIndex), true);
                        }
                    }
                }
            }
    }

    /**
     * This helper method writes out the value inside an XML element.
     */
    protected void writeValue(String name) throws SqlException {
        writeValue(name, false);
    }

    /**
     * This helper method writes out the value inside an XML element.
     */
    protected void writeValue(String name, boolean avoidCaching) throws SqlException {
        //write out the mapped or default value
        String pathString = currentPath.toString();

        // Until the page is written, each close of pageMarkerPath replaces pageContent. The last
        // value seen before the first emitted row is the one used.
        if (!pageWritten) {
            //check for a special field
            if (!StringUtils.isEmpty(pageMarkerPath)) {
                if (pageMarkerPath.equals(pathString))
                    pageContent = textBuffer.toString();
            }
        }

        if (hasMappings) {
            if (pathMappings.containsKey(pathString)) {
                // A mapped path always wins. While textFlag is set, the column gets null instead
                // of the buffered text.
                parserSettings.addColumn(pathString, (String)pathMappings.get(pathString), textFlag ? null : textBuffer.toString());
                return;
            }
        }

        //write the value out without mapping information based on whether cache is enabled
        if (cacheEnabled && !avoidCaching && parserSettings.hasParent()) {
            // A trailing wildcard is replaced by the element name, so the column names the
            // concrete child.
            if (hasWildcards)
                if (wildcardPaths.contains(pathString))
                    if (pathString.endsWith("/" + wildcard))
                        pathString = pathString.substring(0, pathString.length() - 1) + name;

            parserSettings.addColumn(pathString, textBuffer.toString());
        }
    }

    protected void writeElement(String name, String attr, String value) throws SqlException {
        writeElement(name, attr, value, false);
    }

    protected void writeElement(String name, String attr, String value, boolean avoidCaching) throws SqlException {
        if (hasMappings) {
            if (pathMappings.containsKey(name)) {
                parserSettings.addColumn(name, (String)pathMappings.get(name), value);
                return;
            }
        }

        //write the value out as is based on whether cache is enabled
        if (cacheEnabled && !avoidCaching && parserSettings.hasParent()) {
            // For an unmapped attribute the wildcard is removed from the path. Only an attribute
            // directly on the open parent keeps its name as the column name; all others pass null.
            String path2 = name;
            String attrName2 = null;

            //convert the wildcard path
            if (hasWildcards)
                if (name.contains(wildcard)) {
                    //attribute directly on the parent path keeps its name as column
                    if (path2.startsWith(parserSettings.getCurrentPath() + "@")) {
                        attrName2 = attr;
                    }

                    //remove the wildcard from the path
                    path2 = StringUtils.replace(path2, wildcard, "");
                }

            parserSettings.addColumn(path2, attrName2, value);
        }
    }

    /**
     * This helper method adds a path to the stack.
     */
    protected void pushPath(String path) {
        // Records the length before appending; popPath cuts back to this length.
        pathDepth++;
        pathOffsets[pathDepth] = currentPath.length();
        currentPath.append(path);
    }

    /**
     * This helper method removes a path from the stack.
     */
    protected void popPath() {
        // A pop on an empty stack is ignored.
        if (pathDepth < 0)
            return;

        currentPath.setLength(pathOffsets[pathDepth]);
        pathDepth--;
    }

    protected void emitPendingPages() throws SqlException {
        // The page goes out before the first row. With a consumer set, each row is handed over
        // through the context instead of being added to it.
        while (parserSettings.hasRows()) {
            //write the page data if the page has not been written yet
            ensurePageWritten();

            // emit the completed row
            PropertyBag nextRow = context.newRow();

            nextRow.setNew(true);
            nextRow.setColumnIndex(parserSettings.getColumnIndexes());
            nextRow.setValues(parserSettings.pollRow());

            if (consumer == null) {
                context.addRow();
            } else {
                consumer.onRow(context);
            }
        }
    }

    /*
     * paging-related methods
     */
    protected void ensurePageWritten() throws SqlException {
        // pageWritten is set only once content exists, so each emit retries until the marker text
        // has been seen. The page is written at most once.
        if (!pageWritten) {
            // write out the page
            if (!StringUtils.isEmpty(pageContent)) {
                PageProvider cache = (PageProvider) context.getObject("PAGEPROVIDER");
                cache.writePage(StringUtils.format(pageTemplate, pageContent));
                pageWritten = true;
            }
        }
    }

    /**
     * Doubles the capacity, for example from 64 to 128, and keeps offsets 0 to pathDepth.
     */
    private void growPathStack() {
        //recreate the existing offsets array and copy over the values
        int[] newArray = new int[pathOffsets.length * 2];
        for (int index = 0; index <= pathDepth; index++)
            newArray[index] = pathOffsets[index];

        pathOffsets = newArray;
    }

    /**
     * Only hits are cached, so a path with no match is searched again every time. A pattern ending
     * in the wildcard matches only paths with the same number of slashes.
     */
    private String findWildcardPath(String path) throws Exception {
        //check cache

        if (wildcardCache.containsKey(path))
            return (String)wildcardCache.get(path);

        //search for match
        for (int index = 0; index < wildcardPaths.size(); index++) {
            if (StringUtils.matchesPattern(wildcardPaths.get(index), path)) {
                if (!wildcardPaths.get(index).endsWith(wildcard) || sameDepth(path, wildcardPaths.get(index))) {
                    //update cache
                    wildcardCache.put(path, wildcardPaths.get(index));
                    return wildcardPaths.get(index);
                }
            }
        }

        //do not update cache
        return null;
    }

    /**
     * Both counts start at -1, which cancels out because only equality matters.
     */
    private boolean sameDepth(String path1, String path2) throws SqlException {
        int path1count = -1;
        int path2count = -1;

        for (int index = 0; index < path1.length(); index++)
            if (path1.charAt(index) == '/') path1count++;

        for (int index = 0; index < path2.length(); index++)
            if (path2.charAt(index) == '/') path2count++;

        return (path1count == path2count);
    }

    /*
     * parser interface
     */
    @Override
    public void characters(char[] buffer) throws Exception {
        // These stream methods take raw XML as parser input. characters(String), by contrast,
        // receives text the parser has already read.
        writeChars(buffer, 0, buffer.length);
    }

    @Override
    public void characters(char[] buffer, int start, int count) throws Exception {
        writeChars(buffer, start, count);
    }

    @Override
    public void close() {
        // close only finishes the parser. Rows still pending are emitted by flush.
        finishParser();
    }

    @Override
    public void flush() throws Exception {
        flushAndClose();
    }
}
