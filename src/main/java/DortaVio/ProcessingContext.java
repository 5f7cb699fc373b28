/*
 * Gives a TupleIterator an alternate set of method names: nearly every default here forwards its
 * arguments to an inherited method and returns that result, and only advance is left for
 * implementers. Implementing TupleIterator is enough for all the other methods here to work.
 */
package DortaVio;

import java.util.List;

public interface ProcessingContext extends TupleIterator {
    default void setRange(int offset, int limit, int window, int mode) { setLimits(offset, limit, window, mode); }
    /**
     * The returned iterator is a method reference, so each use calls getRows on this object.
     */
    default QueryIterator getIterator() { return this::getRows; }
    default int getItemCount() { return size(); }
    default void bind(PushdownContext parent, int mode, ColumnInfo2[] columns) throws Exception { open(parent, mode, columns); }
    /**
     * Disabling closes with false; enabling does nothing.
     */
    default void setEnabled(boolean enabled) throws Exception { if (!enabled) close(false); }
    default void attach(ProcessingContext other) { setChild(other); }
    boolean advance(boolean force) throws Exception;
    @SuppressWarnings({"unchecked", "rawtypes"})
    default List<JsonKeyList> transform(List<JsonKeyList> rows) throws Exception { return fetchPage((List) rows); }
    @SuppressWarnings({"unchecked", "rawtypes"})
    default List<JsonKeyList> collect() throws Exception { return (List) drainAll(); }
    default int getDepth() { return getColumnCount(); }
    default ColumnInfo2[] getColumns() { return getColumnArray(); }
    default boolean process(boolean deep) throws Exception { return hasMoreRows(deep); }
    default boolean isComplete() { return canStream(); }
    default boolean hasMore() { return isSingleRow(); }
    default void setListener(WarningListener listener) { setWarningListener(listener); }
    default JsonKeyList apply(JsonKeyList bag) throws Exception { return (JsonKeyList) completeRow(bag); }
    default boolean matchJoins(List<JoinType> joins) throws Exception { return isJoinTypeIn(joins); }
    default String describe() throws Exception { return describeFilter(); }
}
