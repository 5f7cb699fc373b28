package DortaVio;

/**
 * Base of the typed blocks: a one-byte type followed by a length-prefixed body.
 * Subclasses put their fields into the body before encoding and read them back after decoding.
 */
abstract class BlockBase {
	private int type = 0;
	private byte[] body = new byte[0];

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setHeaderSize(int type) {
		setType(type);
	}

	public void setPayload(byte[] body) {
		this.body = body;
	}

	public byte[] getPayload() {
		return body;
	}

	public void setBody(byte[] body) {
		setPayload(body);
	}

	public byte[] getBody() {
		return getPayload();
	}

	/**
	 * Encodes the block: type byte, body length (4 bytes, big-endian), body.
	 */
	public byte[] toBytes() {
		ByteReader w = new ByteReader();
		w.writeByte((byte) type);
		w.writeInt(body.length);
		w.append(body);
		return w.toByteArray();
	}

	/**
	 * Decodes a block written by toBytes.
	 */
	public void fromBytes(byte[] value) {
		ByteReader r = new ByteReader(value);
		type = r.readByte() & 0xff;
		body = r.readBytes(r.readInt());
	}

	public byte[] encodeBytes() {
		return toBytes();
	}

	public void decodeBytes(byte[] value) {
		fromBytes(value);
	}
}
