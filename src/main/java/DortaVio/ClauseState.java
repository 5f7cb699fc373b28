/*
 * Adds three values to a function scanner: a parsed statement, a column list and a depth. init
 * sets all three together, each getter returns what init last stored, and getReserved always
 * returns zero.
 */
package DortaVio;

final class ClauseState extends FunctionScanner {
    private ParsedStatement certificate;
    private ColumnList2 keyInfo;
    private int depth;

    public ClauseState(DbConnection d, MetadataReader store) {
        super(d, store);
    }

    public void init(ParsedStatement matcher, ColumnList2 src, int p) {
        certificate = matcher;
        keyInfo = src;
        depth = p;
    }

    public ParsedStatement getCertificate() {
        return certificate;
    }

    public int getReserved() {
        return 0;
    }

    public int getDepth() {
        return depth;
    }

    public ColumnList2 getKeyInfo() {
        return keyInfo;
    }

}
