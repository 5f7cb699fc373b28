package DortaVio;

import java.util.List;

public interface ProcessingContext extends TupleIterator {
    void setRange(int offset, int limit, int window, int mode);
    QueryIterator getIterator();
    int getItemCount();
    void bind(PushdownContext parent, int mode, ColumnInfo2[] columns) throws Exception;
    void setEnabled(boolean enabled) throws Exception;
    void attach(ProcessingContext other);
    boolean advance(boolean force) throws Exception;
    List<JsonKeyList> transform(List<JsonKeyList> rows) throws Exception;
    List<JsonKeyList> collect() throws Exception;
    int getDepth();
    ColumnInfo2[] getColumns();
    boolean process(boolean deep) throws Exception;
    boolean isComplete();
    boolean hasMore();
    void setListener(WarningListener listener);
    JsonKeyList apply(JsonKeyList bag) throws Exception;
    boolean matchJoins(List<JoinType> joins) throws Exception;
    String describe() throws Exception;
}
