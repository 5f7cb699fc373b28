/*
 * Declares the output calls a message writer provides: named integers, records with encoding and
 * base64 flags, group codes with or without string values, raw bytes with options, plain text,
 * integers and sized blocks. It holds no state, so each implementation decides the output format.
 */
package DortaVio;

public abstract interface MessageWriter {

    public abstract void writeNamedInt(String label, int value, String attribs);

    public abstract void writeRecord(String label, String encoding,
										boolean needsBase64, long blockSize, String attribs);

	public abstract void writeCode(int group);
	public abstract void writeCodeString(int group, String value);
	public abstract void writeStringValue(int group, String value);
	public abstract void writeBytes(byte[] data, String encoding,
					String attribs, String name, boolean[] options);
	public abstract void writeText(String value);
	public abstract void writeInt(int value);
	public abstract void writeBlock(int group, long size, int items,
															byte[] sizeArray);

}
