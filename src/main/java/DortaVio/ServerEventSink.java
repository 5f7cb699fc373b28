/*
 * Callback contract through which server reports reach the caller, with one method per kind of
 * report, from status and column definitions to values, records, binary blobs and rows. It fixes
 * only the method signatures; the order of calls and the meaning of the flag arrays rest with
 * implementations.
 */
package DortaVio;

public interface ServerEventSink {
    void onStatus(int callIndex, String reason);
    void onAttribute(String cursorId, int index, String attrName);
    void onColumnDefinition(String source, String columnName, boolean nullable, long length, String value, boolean flag);
    void onValue(int index, String value);
    void onKeyValue(int index, String key, String value);
    void onNamedValue(int index, String name, String value, String attr);
    void onPair(int row, String attr, String value);
    void onNames(String[] names);
    void onRecord(String s1, String s2, String type, String[] values, boolean flag);
    void onBlob(byte[] data, String s1, String s2, String s3, String s4, String s5, boolean[] values);
    void onMessage(String message);
    void onEntry(int index, String type, String value);
    void onRow(int index, String value, String attr, long length, int count, byte[] data, boolean[] flags);
}
