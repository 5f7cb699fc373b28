/*
 * Declares write calls for integers, tags, lengths, tagged and length-prefixed strings, text, raw
 * bytes, fixed-width numbers and a signed block, plus flush; each implementer decides the
 * encoding.
 */
package DortaVio;

public interface JsonEventWriter {

	void writeInt(int value);

	void writeStringField(int fieldId, String value);

	void writeNamedValue(String name, int start, String vals);

	void writeBytes(byte[] b);

	void writeTaggedString(int distinct, String s);

	void writeTag(int s);

	void writeLength(int length);

	void writeLengthString(int i, String orDefault);

	void flush();

	void writeSignedBlock(byte[] blob, String signingKey, String orDefault, String value, boolean[] tenantBalanceItem);

	void writeText(String url);

	void writeRawBytes(byte[] bytes);

	void writeFixed32(int s);

	void writeFixed64(int s);
}
