/*
 * Block whose payload is a two-byte id followed by a one-byte kind. toBytes builds that payload,
 * sets type 2 and then uses the base encoding. fromBytes lets the base parse first, then reads
 * both fields back as unsigned values.
 */
package DortaVio;

class TaggedBlock extends BlockBase {
	private int id = 0;
	private int kind = 0;

	public void setId(int id) {
		this.id = id;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getId() {
		return id;
	}

	public int getKind() {
		return kind;
	}

	@Override
	public byte[] toBytes() {
		ByteReader out = new ByteReader();
		out.writeShort(id);
		// Only the low 8 bits of kind survive, so a kind of 300 reads back as 44.
		out.writeByte((byte) kind);
		this.setType(2);

		this.setPayload(out.toByteArray());

		return super.toBytes();
	}

	@Override
	public void fromBytes(byte[] value) {
		super.fromBytes(value);
		ByteReader inp = new ByteReader(this.getPayload());
		id = inp.readUnsignedShort();
		kind = inp.readByte() & 0xff;
	}

}
