package DortaVio;

/**
 * A record with two ints and three optional byte arrays, written in one fixed order.
 */
class EncodedRecord{
	public int kind = 0;
	public int sequence = 0;
	public byte[] primary;
	public byte[] secondary;
	public byte[] tertiary;

	/** Serializes the record to a byte array.*/
	public byte[] toBytes(){
		ByteReader out = new ByteReader();
		out.writeInt(kind);
		// A null array and an empty array both write length 0 and no bytes, so they read back the
		// same. The order is kind, primary, sequence, secondary, tertiary.
		int primaryLength = (primary == null) ? 0 : primary.length;
		out.writeInt(primaryLength);
		if(primaryLength > 0) out.writeBytes(primary);
		out.writeInt(sequence);
		int secondaryLength = (secondary == null) ? 0 : secondary.length;
		out.writeInt(secondaryLength);
		if(secondaryLength > 0) out.writeBytes(secondary);
		int len = (tertiary == null) ? 0 : tertiary.length;
		out.writeInt(len);
		if(len > 0) out.writeBytes(tertiary);
		return out.toByteArray();
	}
}
