/*
 * Callback interface with eight methods: one for status codes, one for full responses, and six for
 * named, indexed integer, string and binary items, each reported either as a field or as a record.
 */
package DortaVio;

public interface ProtocolListener3 {
    void onStatus(int code, String message);

    void onResponse(int code, String message, int index, String name, String value, String type, String source, boolean complete, byte[] data, String encoding, int flags);

    void onIntegerField(String name, int index, int value, String type);

    void onIntegerRecord(String name, int index, int value, String type);

    void onStringField(String name, int index, String value);

    void onBinaryField(String name, int index, byte[] data, String type, String encoding, String source, boolean[] flags);

    void onBinaryRecord(String name, int index, byte[] data, String type, String encoding, String source, boolean[] flags);

    void onStringRecord(String name, int index, String value);
}
