/*
 * Holds a numbered byte payload and converts it to and from a layout of a short type, a short
 * length, then the bytes themselves.
 */
package DortaVio;

class Chunk {

    public int type = 0;
    public byte[] data = StringUtils.EMPTY_BYTES;



    Chunk(PacketBuffer buff) {
        type = buff.readShort();
        // The length is read first, and that many bytes are then taken as the payload.
        data = buff.readBytesOf(buff.readShort());
    }

    public Chunk() {
        type = 0;
    }

    public Chunk(int pType, byte[] pData) {
        type = pType;
        data = pData;
    }

    public byte[] toBytes() {
        PacketWriter off = new PacketWriter();
        off.writeShort(type);
        // Null data is written as length zero with no bytes, so reading it back yields an empty
        // payload.
        int size = data == null ? 0 : data.length;
        off.writeShort(size);
        if (size > 0) off.writeBytes(data);
        return off.toByteArray();
    }


}
