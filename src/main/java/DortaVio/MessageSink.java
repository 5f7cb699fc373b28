/*
 * Declares an output target for messages. Each method takes a text plus its own mix of string keys
 * and values, integer codes, sizes, raw bytes or boolean flag arrays. The interface fixes no call
 * order; implementations decide how each record is written.
 */
package DortaVio;

public interface MessageSink {
	void writeRecord(String key, String value, String extra, int code, String text);

	void writeIntField(int code, String text);

	void writeIntTagged(String key, int code, String text);

	void writeFlagged(int code, String text);

	void writeNamed(int code, String text);

	void writeBlob(int code, String key, int size, String value, String text, byte[] data);

	void writeTriple(String key, String value, String text);

	void writeCoded(int code, String key, String text);

	void writeSized(int code, String key, int size, String text);

	void writeSizedFlagged(int code, String key, int size, String text);

	void writeSizedMask(int code, String key, int size, String text, boolean[] flags);

	void writeDetail(int code, String text);

	void writeExtra(int code, String text);

	void writeBytesMask(byte[] data, String key, String value, String text, boolean[] flags);

	void writeLine(String text);
  
  void writeFiveFields(String key, String value, String extra, String text, String detail);
}
