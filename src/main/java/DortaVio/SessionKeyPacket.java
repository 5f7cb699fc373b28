package DortaVio;

/**
 * Base of the OpenPGP packets (RFC 4880, 4): the packet type (tag) and the body. A loaded body is
 * parsed on first access (ensureParsed); a modified packet encodes its body again when asked for it.
 * Packets of unknown types keep the body as it was loaded.
 */
public class SessionKeyPacket
{
    /** Text built by toString (subclasses append to it after calling super.toString()). */
    protected ByteBuilder text = new ByteBuilder();

    private int packetType;
    private ByteBuilder body = new ByteBuilder();
    private boolean parsed = true;
    private boolean modified = true;
    private int position;

    public SessionKeyPacket()
    {
    }

    public int getPacketType()
    {
        return packetType;
    }

    protected void setPacketType(int packetType)
    {
        this.packetType = packetType;
    }

    /** Loads the first length octets of data as the packet body; it is parsed on first access. */
    public void load(byte[] data, int length)
    {
        body.clear();
        body.append(data, 0, length);
        parsed = false;
        modified = false;
    }

    /** The packet body, encoded again if the packet was changed. */
    public byte[] getBody() throws CipherException
    {
        encodeIfModified();
        return body.getBytes();
    }

    public int getBodyLength() throws CipherException
    {
        encodeIfModified();
        return body.length();
    }

    private void encodeIfModified() throws CipherException
    {
        ensureParsed();
        if (modified)
        {
            ByteBuilder encoded = new ByteBuilder();
            encodeBody(encoded);
            body = encoded;
            modified = false;
        }
    }

    /** Parses the loaded body unless done already. */
    protected void ensureParsed() throws CipherException
    {
        if (!parsed)
        {
            parsed = true;
            position = 0;
            parseBody();
        }
    }

    /** Marks the body as changed, so that it is encoded again. */
    protected void markModified()
    {
        modified = true;
    }

    /** Writes the body of the packet; the base writes the body as loaded. */
    protected void encodeBody(ByteBuilder stream) throws CipherException
    {
        stream.append(body.getBuffer(), 0, body.length());
    }

    /** Parses the body of the packet with readInt, readBytes and readS2k; the base keeps it as loaded. */
    protected void parseBody() throws CipherException
    {
    }

    /** Reads a big-endian unsigned number of count octets from the body. */
    protected long readInt(int count) throws CipherException
    {
        if (position + count > body.length())
        {
            throw new CipherException(ByteFormatter.ERROR_BAD_PACKET, ByteFormatter.getErrorMessage(ByteFormatter.ERROR_BAD_PACKET));
        }
        long value = 0;
        for (int i = 0; i < count; i++)
        {
            value = (value << 8) | (body.byteAt(position++) & 0xFF);
        }
        return value;
    }

    /** Reads count octets of the body (-1: the rest of it) into out. */
    protected void readBytes(ByteBuilder out, int count) throws CipherException
    {
        int left = body.length() - position;
        if (count < 0)
        {
            count = left;
        }
        if (count > left)
        {
            throw new CipherException(ByteFormatter.ERROR_BAD_PACKET, ByteFormatter.getErrorMessage(ByteFormatter.ERROR_BAD_PACKET));
        }
        out.append(body.getBuffer(), position, count);
        position += count;
    }

    /** Reads a string-to-key specifier. */
    protected void readS2k(S2kParameters s2k) throws CipherException
    {
        int type = (int) readInt(1);
        if (type != 0 && type != 1 && type != 3)
        {
            throw new CipherException(ByteFormatter.ERROR_UNSUPPORTED, "Unsupported S2K type " + type + ".");
        }
        s2k.setType(type);
        s2k.setHashAlgorithm((int) readInt(1));
        if (type == 1 || type == 3)
        {
            ByteBuilder salt = new ByteBuilder();
            readBytes(salt, 8);
            s2k.setSalt(salt.getBytes());
        }
        if (type == 3)
        {
            s2k.setCountCode((int) readInt(1));
        }
    }

    /** Writes the count low octets of the value, big-endian. */
    protected void writeInt(ByteBuilder stream, int value, int count)
    {
        for (int i = count - 1; i >= 0; i--)
        {
            stream.append((byte) (value >>> (8 * i)));
        }
    }

    /** Writes a string-to-key specifier. */
    protected void writeS2k(ByteBuilder stream, S2kParameters s2k)
    {
        writeInt(stream, s2k.getType(), 1);
        writeInt(stream, s2k.getHashAlgorithm(), 1);
        if (s2k.getType() == 1 || s2k.getType() == 3)
        {
            stream.append(s2k.getSalt());
        }
        if (s2k.getType() == 3)
        {
            writeInt(stream, s2k.getCountCode(), 1);
        }
    }

    @Override
    public String toString()
    {
        text.clear();
        text.appendText("Packet type: ");
        text.appendInt(packetType);
        return text.getText();
    }
}
