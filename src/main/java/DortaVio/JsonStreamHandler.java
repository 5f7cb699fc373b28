/*
 * Turns streamed JSON into rows by following element paths as the parser reports them.
 * setFilterPaths has to run first because it creates the parser; the parse methods then feed it
 * text, and its start, value and end callbacks keep the current path in pathBuffer, with
 * segmentOffsets acting as an undo stack. When a path matches an exact filter path or a wildcard
 * match path, a row node is pushed on the writer and later values become its columns. flushItems
 * turns finished rows into PropertyBags for the context or the consumer. A callback error is
 * stored in parent, after which every callback returns at once.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class JsonStreamHandler extends BaseRowReader implements XmlHandler, ContentHandler {

    public static int ROOT_KIND = XmlStreamConstants.ROOT_KIND;
    public static int ARRAY_KIND = XmlStreamConstants.ARRAY_KIND;

    /**
     * Normalized path to column name; a value whose path is a key is stored under that column.
     */
    protected Hashtable nameMap = null;
    /**
     * When true, a value inside an open row with no mapped name is still added, keyed by its raw
     * path.
     */
    protected boolean emitAll = true;
    protected ArrayList<String> filterPaths = new ArrayList<>();
    /**
     * Filter paths that contain the wildcard after their first character are kept here and matched
     * by pattern; all others go to filterPaths and must match exactly.
     */
    protected ArrayList<String> matchPaths = new ArrayList<>();
    protected ArrayList<String> excludePaths = new ArrayList<>();
    /**
     * Path to the column that receives the name of the element at that path instead of its value.
     */
    protected Hashtable attributeMap = null;
    protected boolean repeatPath = false;
    protected int format = 0;
    protected boolean rawMode = false;
    private PathMonitor monitor = null;
    /**
     * The next page token is formatted into this pattern to build the next page address.
     */
    protected String pageUrlPattern = "{0}";
    protected String pageKey = null;
    protected boolean processPages = true;


    protected XmlStreamConstants writer = new XmlStreamConstants();
    protected String currentValue = null;
    /**
     * The current path, for example "/json/items/price", rebuilt as elements open and close.
     */
    protected StringBuilder pathBuffer = new StringBuilder(1024);
    /**
     * Buffer length before each pushed segment, so popping a segment truncates pathBuffer to its
     * former length.
     */
    private int[] segmentOffsets = new int[64];
    private int segmentDepth = -1;

    protected boolean hasNameMap = false;
    protected boolean hasMatchPaths = false;
    protected boolean wildcardMode  = false;
    /**
     * Memoizes path to matched wildcard pattern; only hits are stored, so a path with no match is
     * scanned again every time.
     */
    protected Hashtable matchCache = new Hashtable();
    private boolean hasAttributeMap = false;
    protected String wildcardPrefix = "";
    /**
     * Set when an array opens and cleared by the next value, container start or array close, so it
     * is still true only when the array has produced nothing yet.
     */
    protected boolean pendingArray = false;

    protected String nextPageToken = null;
    /**
     * Becomes true when the first row is flushed with a token known; after that the token is no
     * longer updated.
     */
    protected boolean pageStarted = false;
    protected QueryContext2 context;
    protected JsonParser parser;
    protected StreamConsumer consumer;
    protected StringPool segmenter = new StringPool(2, 1);
    protected boolean inObject = false;
    protected boolean inArray = false;


    public JsonStreamHandler(QueryContext2 pContext) throws SqlException {
        if (pContext == null) {
            throw new SqlException("JsonStream", "The context must be specified for JsonStream to create items.");
        }
        context = pContext;
    }

    public void parseJson(String markup) throws SqlException {
        parseWithPath(markup, "/json");
    }

    public void parseWithPath(String markup, String pPath) throws SqlException {
        ArrayList paths = new ArrayList();
        // An empty path leaves the list empty, and setFilterPaths then falls back to "/json".
        if (pPath.length() > 0) {
            paths.add(pPath);
        }
        parseWithFilters(markup, paths);
    }

    /**
     * Filters have to be set before parsing, because setting them creates the parser; finish then
     * runs once the whole text is consumed.
     */
    public void parseWithFilters(String markup, ArrayList<String> pPaths) throws SqlException {
        setFilterPaths(pPaths);
        parseMarkup(markup);
        finish();
    }

    public void addFilterPath(String path) throws SqlException {
        ArrayList paths = new ArrayList();
        if (path.length() > 0) {
            paths.add(path);
        }
        setFilterPaths(paths);
    }

    /**
     * Each call builds a fresh parser, so reset and every parse method fail until this has run.
     * The path lists are appended to, not cleared, so repeated calls add to the earlier paths.
     */
    public void setFilterPaths(ArrayList<String> pValues) throws SqlException {

        parser = new JsonParser(this);
        configureParser();
        if (pValues.size() == 0) {
            filterPaths.add("/json");
        }
        else {
            // paths containing the wildcard are matched by pattern, the rest exactly
            for (String path : pValues) {
                path = normalizePath(path);
                // A path whose wildcard appears only at index 0 or not at all is treated as an
                // exact path.
                if (path.indexOf(wildcard) > 0) {
                    matchPaths.add(path);
                }
                else {
                    filterPaths.add(path);
                }
            }
        }

        writer.reset();
        // Recomputed here because the map may have been set before the parser existed.
        hasNameMap = nameMap != null && nameMap.size() > 0;
        hasMatchPaths = matchPaths != null && matchPaths.size() > 0;
    }

    /**
     * Charset and format are read at this moment, so setFormat has to be called before
     * setFilterPaths or reset for the format to take effect.
     */
    private void configureParser() {
        parser.setBuffered(false);
        parser.config("CacheContent=False");
        parser.config("TrackNameStackIndexes=True");
        parser.config("FireEndElementBeforeStackUpdate=True");
        parser.config("Charset=" + charset);
        parser.config("InputFormat=" + format);
        parser.config("FireEventsOnBrackets=True");
    }

    public void reset() {
        parser.reset();
        // The reset parser gets the same configuration as when it was first created.
        configureParser();
    }

    public void parseMarkup(String pMarkup) throws SqlException {
        raisePending();
        prepareInput();
        parser.setInput(pMarkup);
        // With contentType null the check is skipped. Otherwise it must contain expectedType, or
        // "json" when that is empty; for example "text/html" raises a 500 error before anything is
        // parsed.
        if (contentType != null && !contentType.contains(StringUtils.orDefault(expectedType, "json"))) {
            throw ErrorFactory2.create("500", "Invalid JSON markup. Expected json, but instead found [{0}].", new Object[]{contentType});
        }

        try {
            parser.parse();
        } catch (Exception ex) {
            // Parser syntax errors keep their message but gain a note that JSON was expected; any
            // other failure is rethrown as a plain 500 error.
            if (StringUtils.getMessage(ex).contains("Invalid JSON"))
                throw ErrorFactory2.create("500", "{0} Expected json, but could not parse the response.", new Object[]{StringUtils.getMessage(ex)});
            throw new SqlException("500", StringUtils.getMessage(ex));
        }

    }

    /**
     * Unlike parseMarkup, this does no content-type check and may be called once per chunk before
     * finish.
     */
    public void parseChars(char[] pChars, int pStart, int pLength) throws SqlException {
        raisePending();
        prepareInput();
        try {
            parser.parseChunk(pChars, pStart, pLength);
        } catch (Exception ex) {
            if (StringUtils.getMessage(ex).contains("Invalid JSON"))
                throw ErrorFactory2.create("500", "{0} Expected json, but could not parse the response.", new Object[]{StringUtils.getMessage(ex)});
            throw new SqlException("500", StringUtils.getMessage(ex));
        }

    }

    public void finish() throws SqlException {
        writer.reset();
        raisePending();
    }

    public Hashtable<String, String> flatten() throws SqlException {
        throw new SqlException("JsonStream", "Use JsonStreamFlatten for flattening functionality.");
    }

    public void setHandler(StreamConsumer pHandler) {
        consumer = pHandler;
    }

    public void setNameMap(Hashtable pNameMap) throws SqlException {
        nameMap = normalizeMap(pNameMap, mapOptions);
        hasNameMap = pNameMap != null && pNameMap.size() > 0;
    }

    public void setEmitAll(boolean pBool) {
        emitAll = pBool;
    }

    /**
     * The next five setters only forward their argument to a writer setting with a different name;
     * nothing is stored here.
     */
    public void setPretty(boolean pPretty) {
        writer.setLowerCase(pPretty);
    }

    public void setIndent(int pIndent) {
        writer.setNamingMode(pIndent);
    }

    public void writeRaw(String pValue) {
        writer.setLevel(pValue);
    }

    public void writeNumber(int pValue) {
        writer.setJoinStyle(pValue);
    }

    public void writeChar(char pValue) {
        writer.setSeparator(pValue);
    }

    public void writeString(String pValue) {
        writer.setJoinSeparator(pValue);
    }

    public void setAttributeMap(Hashtable pAttrMap) throws SqlException {
        attributeMap = normalizeMap(pAttrMap, mapOptions);
        hasAttributeMap = pAttrMap != null && pAttrMap.size() > 0;
    }

    public void setRepeatPath(boolean pRepeat) {
        repeatPath = pRepeat;
    }

    public void setFormat(String pFormat) {
        // Case is ignored, so "NDJSON" selects the line-delimited format; any other value selects
        // plain JSON, and a null value throws.
        if (pFormat.equalsIgnoreCase("ldjson") ||
                pFormat.equalsIgnoreCase("ndjson") ||
                pFormat.equalsIgnoreCase("jsonl") ||
                pFormat.equalsIgnoreCase("jsonlines")) {
            format = jsonLinesFormat;
        }
        else
            format = jsonFormat;
    }

    public void setPageUrlPattern(String pPattern) {
        // Null or empty restores "{0}", so the token alone is formatted into the next page
        // address.
        if (StringUtils.isNullOrEmpty(pPattern)) {
            pageUrlPattern = "{0}";
        }
        else {
            pageUrlPattern = pPattern;
        }
    }

    public void setPageKey(String pPath) {
        // Normalized so it compares equal to the interned path built from pathBuffer in
        // emitNamedValue.
        pageKey = normalizePath(pPath);
    }

    public void setProcessPages(boolean pBool) {
        processPages = pBool;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setRawMode(boolean pFlag) {
        rawMode = pFlag;
    }

    public void setMappings(HashMap pMappings) {
        writer.setColumnIndexes(pMappings);
    }

    public void setIndexMap(Hashtable<String, Integer> pIndexNames) {
        writer.setIndexByPath(pIndexNames);
    }

    public void setMonitor(PathMonitor pMonitor) {
        monitor = pMonitor;
    }

    /**
     * Only stores the scalar in currentValue; the matching end callback emits it. Type 5 leaves it
     * null, type 2 is JSON-unescaped unless rawMode is set, and every other type is kept as given.
     */
    @Override
    public void onValue(String pValue) {
        if (parent != null) return;

        try {
            if (parser.valueType() == 5) {
                currentValue = null;
            }
            else if (parser.valueType() == 2) {
                if (rawMode)
                    currentValue = pValue;
                else
                    currentValue = StringUtils.unescapeJson(pValue, true);
            }
            else {
                currentValue = pValue;
            }

            pendingArray = false;
        }
        catch (Exception ex) {
            parent = ex;
        }
    }

    @Override
    public void onStartContainer(String pValue) {
        if (parent != null) return;

        pendingArray = false;

        try {
            // The stack is doubled while one slot is still free, so the push below cannot overflow
            // it.
            if (segmentDepth == segmentOffsets.length - 1) growSegmentStack();
            if (wildcardMode) {
                wildcardPrefix = segmenter.intern(pathBuffer) + "/*";
            }

            inObject = false;
            inArray = false;
            // Brackets push no segment, because their name was already pushed as a named element;
            // a named element adds "/" and its name.
            if (pValue.equals("{")) {
                inObject = true;
            }
            else if (pValue.equals("[")) {
                inArray = true;
                pendingArray = true;
            }
            else {
                pushSegments("/", pValue);
            }

            // Row matching happens only when an object or array opens, with the path already
            // including its name.
            if (inObject || inArray) matchPath(pValue);

            if (monitor != null) monitor.onEnter(pathBuffer);
            currentValue = null;
        }
        catch (Exception e) {
            parent = e;
        }
    }

    @Override
    public void onEndContainer(String pValue) {
        if (parent != null) return;
        if (monitor != null) monitor.onLeave(pathBuffer, currentValue);

        boolean isArrayValue = false;
        int depth = parser.stackDepth() - 1;
        // This branch handles closing brackets and the end of the top-level element.
        if (pValue.equals("}") || pValue.equals("]") || depth == 0) {
            // An empty array is emitted as an empty value so its path still yields a column.
            if (pendingArray && (!contentEquals(pathBuffer, writer.getCurrentPath()) || isArrayLevel(parser, depth))) {
                try { emitValue(""); }
                catch (Exception e) { parent = e; }

            }

            // The bracket closes the node that started the current row, so that node is popped
            // from the writer unless an inner array is being closed.
            if (writer.hasParent() && contentEquals(pathBuffer, writer.getCurrentPath())) {
                if (pValue.equals("}") || !isInnerArray(parser, depth)) {
                    try {
                        writer.pop();
                        if (pendingArray)
                            if (!writer.hasParent()) {
                                if (writer.hasRows()) {
                                    if (!isArrayLevel(parser, depth)) writer.pollRow();
                                }
                            }
                    }
                    catch (Exception e) { parent = e; }

                }
            }

            pendingArray = false;

            // At the end of the top level any open node is popped and every finished row is
            // flushed, so no rows are left buffered.
            if (depth == 0) {
                try {
                    if (writer.hasParent()) writer.pop();
                    flushItems();
                    popSegment();
                }
                catch (Exception e) { parent = e; }

            }
        }
        else {
            // An element with an empty name is treated as an array element.
            if (StringUtils.isNullOrEmpty(pValue)) isArrayValue = true;

            try {
                // Array elements and values of any type other than 0 or 1 are emitted; the other
                // types only pop their segment.
                if (isArrayValue || (parser.valueType() != 1 && parser.valueType() != 0)) {
                    // A named element that produced no value may itself begin a row; if it
                    // matches, its node and segment are removed and nothing is emitted.
                    if (currentValue == null && !isArrayValue) {
                        if (matchPath(parser.nameAt(parser.stackDepth() - 1))) {
                            onPageEnd();

                            writer.pop();
                            popSegment();
                            return;
                        }
                    }

                    // For array elements, matching is tried only on the first index, or when the
                    // parser does not report an array level at this depth.
                    if (isArrayValue && (!isArrayLevel(parser, depth) || parser.indexAt(depth) == 0)) {
                        if (matchPath(pValue)) {
                            onPageEnd();
                        }
                    }

                    emitValue(pValue);

                }
                else {
                    popSegment();
                    return;
                }
            }
            catch (Exception e) { parent = e; }

            // An array element whose path length equals the open node's path closes that node.
            if (isArrayValue)
                if (pathBuffer.length() == writer.getCurrentPath().length() && !isArrayLevel(parser, depth)) {
                    writer.pop();
                }

            currentValue = null;

            // An array element whose stack entry at this depth is an opening bracket keeps its
            // segment; every other case pops the segment its start pushed.
            if (!isArrayValue || !parser.nameAt(depth).equals("[")) {
                popSegment();
            }
        }
    }

    /**
     * Checks the current path against wildcard patterns first and exact paths second. It returns
     * true only when a new row node was pushed, and any finished rows are flushed first when no
     * node is open.
     */
    private boolean matchPath(String pVal) throws Exception {
        String path = segmenter.intern(pathBuffer);
        String matchedPath = null;
        if (hasMatchPaths) {
            matchedPath = findMatchingPath(path);
        }

        boolean matched = false;
        if (hasMatchPaths && !StringUtils.isNullOrEmpty(matchedPath)) {
            if (!writer.getCurrentPath().equals(matchedPath)) {
                matched = true;

                if (!writer.hasParent()) {
                    flushItems();
                }

                if (repeatPath && !writer.getCurrentPath().equals(matchedPath)) {
                    writer.pushNode(matchedPath);
                    writer.addColumn(matchedPath + "[_repeatpath]", "_repeatpath", matchedPath);
                }
                else {
                    writer.pushNode(matchedPath);
                }

                // After a wildcard match the path buffer holds the pattern itself, so child paths
                // are built under the pattern and match the map keys written with it.
                pathBuffer.setLength(0);
                pathBuffer.append(matchedPath);

                // rebuild the segment offsets from the slashes of the matched path
                segmentDepth = -1;
                int slashIndex = -1;
                while (true) {
                    slashIndex = matchedPath.indexOf('/', slashIndex + 1);
                    if (slashIndex >= 0) {
                        segmentDepth++;
                        segmentOffsets[segmentDepth] = slashIndex;
                    }
                    else {
                        break;
                    }
                }

                if (hasAttributeMap && attributeMap.containsKey(matchedPath)) {
                    // Walks down the parser stack past bracket entries to the nearest real name,
                    // which is stored as the nameElement column.
                    int depth = parser.stackDepth() - 2;
                    String bKey = parser.nameAt(depth);
                    while (bKey.equals("[") || bKey.equals("{")) {
                        depth -= 1;
                        bKey = parser.nameAt(depth);
                    }
                    writer.addColumn(matchedPath + "[nameElement]", (String)attributeMap.get(matchedPath), bKey);
                }
            }
        }
        else if (filterPaths.contains(path)) {
            matched = true;
            if (!writer.hasParent()) {
                flushItems();
            }

            if (repeatPath && !writer.getCurrentPath().equals(path)) {
                writer.pushNode(path);
                writer.addColumn(path + "[_repeatpath]", "_repeatpath", path);
            }
            else {
                writer.pushNode(path);
            }

            if (hasAttributeMap && attributeMap.containsKey(path)) {
                writer.addColumn(path, (String)attributeMap.get(path), pVal);
            }
        }

        return matched;
    }

    /**
     * Parser callbacks this handler does not use.
     */
    @Override
    public void onIndexedName(int pRsi, String pName) {

    }

    @Override
    public void onComment(String pValue) {

    }

    @Override
    public void onInstruction(String pValue) {

    }

    @Override
    public void onDocumentStart() {

    }

    @Override
    public void onDocumentEnd() {

    }

    protected void emitValue(String pNodeName) throws SqlException {
        emitNamedValue(pNodeName, false);
    }

    /**
     * Stores the current value as a column. A mapped name comes first. Next, under a path ending
     * in the wildcard that has an attribute mapping, the element name becomes a column, with the
     * node pushed for the call when the pattern is a match path. Last, with emitAll set, the raw
     * path is used. Values that reach none of these cases are dropped.
     */
    protected void emitNamedValue(String pNodeName, boolean pEmitAll) throws SqlException {
        String rawName = segmenter.intern(pathBuffer);

        // The token is captured only until the first row is flushed with a token set, so later
        // pages inside the same response cannot replace it.
        if (!pageStarted && !StringUtils.isNullOrEmpty(pageKey) && pageKey.equals(rawName)) {
            nextPageToken = currentValue;
        }

        if (hasNameMap && nameMap.containsKey(rawName)) {
            writer.addColumn(rawName, (String)nameMap.get(rawName), currentValue);
        }
        else if (hasAttributeMap && writer.getCurrentPath().endsWith("/" + wildcard)
                && attributeMap.containsKey(writer.getCurrentPath() + "/" + wildcard)) {
            String bp = writer.getCurrentPath() + "/" + wildcard;

            boolean removeMap = false;
            if (hasMatchPaths && matchPaths.contains(bp)) {
                writer.pushNode(bp);
                removeMap = true;
            }

            writer.addColumn(bp  + "[nameElement]", (String)attributeMap.get(bp), pNodeName);

            if (nameMap != null && nameMap.containsKey(bp)) {
                writer.addColumn(bp, (String)nameMap.get(bp), currentValue);
            }

            if (removeMap) {
                writer.pop();
            }

        }
        else if (emitAll && !pEmitAll && writer.hasParent()) {
            writer.addColumn(rawName, currentValue);
        }
    }

    /**
     * Neither push method grows segmentOffsets; callers have to make room first, as
     * onStartContainer does.
     */
    protected void pushSegment(String pSegment) {
        segmentDepth++;
        segmentOffsets[segmentDepth] = pathBuffer.length();
        pathBuffer.append(pSegment);
    }

    protected void pushSegments(String pDelim, String pSegment) {
        segmentDepth++;
        segmentOffsets[segmentDepth] = pathBuffer.length();
        pathBuffer.append(pDelim).append(pSegment);
    }

    /**
     * Requires at least one pushed segment.
     */
    protected void popSegment() {
        pathBuffer.setLength(segmentOffsets[segmentDepth]);
        segmentDepth--;
    }

    /**
     * Compares without building a String from the buffer; the length check rules out most
     * mismatches, and scanning from the end finds differences sooner in paths that share a prefix.
     */
    protected boolean contentEquals(StringBuilder pBuffer, String pValue) {
        if (pBuffer.length() != pValue.length()) return false;
        for (int i = pValue.length() - 1; i >= 0; --i) {
            if (pBuffer.charAt(i) != pValue.charAt(i)) return false;
        }

        return true;
    }

    /**
     * Each finished row gets a new bag from the context, marked complete, with the writer's column
     * indexes. It is committed to the context when no consumer is set, and otherwise handed to the
     * consumer.
     */
    protected void flushItems() throws SqlException {
        while (writer.hasRows()) {
            markPageStart();
            PropertyBag outBag = context.newBag();
            outBag.setComplete(true);
            outBag.setValues(writer.pollRow());
            outBag.setColumnIndex(writer.getColumnIndexes());

            if (consumer == null) {
                context.commitBag();
            }
            else {
                consumer.consume(context);
            }
        }
    }

    /**
     * Runs only once, and only when a token is already known; with processPages off the token is
     * only kept for getNextPageToken.
     */
    protected void markPageStart() throws SqlException {
        if (!pageStarted && !StringUtils.isNullOrEmpty(nextPageToken)) {
            pageStarted = true;

            if (processPages) {
                PageProvider provider = (PageProvider)context.lookup("PAGEPROVIDER");
                provider.setNextPage(StringUtils.format(pageUrlPattern, nextPageToken));
            }
        }
    }

    /**
     * Empty hook called when a row begins in the end callback; a subclass may override it.
     */
    protected void onPageEnd() throws Exception {

    }

    private void growSegmentStack() {
        // Doubling, for example from 64 to 128 slots, copies only the entries up to segmentDepth.
        int temp[] = new int[segmentOffsets.length * 2];
        for (int i = 0; i <= segmentDepth; i++) {
            temp[i] = segmentOffsets[i];
        }
        segmentOffsets = temp;
    }

    /**
     * The first pattern in insertion order wins. A pattern ending in the wildcard must also pass
     * pathMatches; a pattern with the wildcard elsewhere needs only the wildcard match.
     */
    private String findMatchingPath(String pPath) throws Exception {
        String match = null;

        if (matchCache.containsKey(pPath)) return (String)matchCache.get(pPath);

        for (int i = 0; i < matchPaths.size(); i++) {
            if (StringUtils.wildcardMatch(matchPaths.get(i), pPath)) {
                if (!matchPaths.get(i).endsWith(wildcard) || pathMatches(pPath, matchPaths.get(i))) {
                    match = matchPaths.get(i);
                    matchCache.put(pPath, match);
                    break;
                }
            }
        }

        return match;
    }

    /**
     * These overrides adapt the handler to another parsing interface by calling finish, parseChars
     * and reset.
     */
    @Override
    public void complete() throws Exception {
        finish();
    }

    @Override
    public void parseAll(char[] pChars) throws Exception {
        parseChars(pChars, 0,pChars.length);
    }

    @Override
    public void parseRange(char[] pChars, int pStart, int pLen) throws Exception {
        parseChars(pChars, pStart,pLen);
    }

    @Override
    public void restart() { reset(); }


}
