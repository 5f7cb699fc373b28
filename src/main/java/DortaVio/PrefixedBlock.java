/*
 * A block whose body is an integer sequence number followed by one flags byte. Encoding sets
 * header size 2 and the body, then delegates; decoding lets the base parse first, then reads both
 * fields.
 */
package DortaVio;

class PrefixedBlock extends BlockBase {
	private int sequence = 0;
	private int flags = 0;

	public PrefixedBlock() {
		super();
	}
	
	@Override
	public byte[] encodeBytes() {
		// Serialize message body
		ByteReader w = new ByteReader();
		w.writeInt(sequence);
		w.writeByte((byte) flags);
			
		setHeaderSize(2);
		setBody(w.toByteArray());

		return super.encodeBytes();
	}
	
	@Override
	public void decodeBytes(byte[] header) {
		super.decodeBytes(header);
		ByteReader r = new ByteReader(getBody());
        sequence = r.readInt();
        // The mask keeps flags in the range 0–255, so bytes above 127 don't turn negative.
        flags = (int) r.readByte() & 0xff;
	}
}
