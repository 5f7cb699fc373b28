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
    private boolean newFormat;

    public SessionKeyPacket()
    {
    }

    /** The packet tag (the packet type). */
    public int getTag()
    {
        return packetType;
    }

    public void setTag(int tag)
    {
        packetType = tag;
    }

    /** Whether the packet header has the new format (RFC 4880, 4.2.2) rather than the old one (4.2.1). */
    public boolean isNewFormat()
    {
        return newFormat;
    }

    public void setNewFormat(boolean newFormat)
    {
        this.newFormat = newFormat;
    }

    /** Whether the packet data is read from the input as it is consumed (see StreamingPacket). */
    public boolean isStreaming()
    {
        return false;
    }

    /**
     * Decodes a packet length. For the new format header[0] is the first length octet, for the old
     * format it is the packet tag octet; the length octets that follow it are in header[1..].
     *
     * @param lengthOctets true: return the number of length octets that follow header[0];
     *                     false: return the body length (the chunk length of a partial body length),
     *                     or -1 for the indeterminate length of the old format
     */
    public static int decodeLength(byte[] header, boolean newFormat, boolean lengthOctets)
    {
        int first = header[0] & 0xFF;
        if (newFormat)
        {
            if (first < 192)
            {
                return lengthOctets ? 0 : first;
            }
            if (first < 224)
            {
                return lengthOctets ? 1 : ((first - 192) << 8) + (header[1] & 0xFF) + 192;
            }
            if (first < 255)
            {
                return lengthOctets ? 0 : 1 << (first & 0x1F);
            }
            return lengthOctets ? 4 : (int) readNumber(header, 1, 4);
        }
        switch (first & 0x03)
        {
            case 0: return lengthOctets ? 1 : (int) readNumber(header, 1, 1);
            case 1: return lengthOctets ? 2 : (int) readNumber(header, 1, 2);
            case 2: return lengthOctets ? 4 : (int) readNumber(header, 1, 4);
            default: return lengthOctets ? 0 : -1;
        }
    }

    private static long readNumber(byte[] data, int offset, int count)
    {
        long value = 0;
        for (int i = 0; i < count; i++)
        {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /** Whether the first octet of a new format length is a partial body length (224 to 254). */
    public static boolean isPartialLength(byte first)
    {
        int b = first & 0xFF;
        return b >= 224 && b < 255;
    }

    /**
     * Writes a new format packet length: one, two or five octets; or, if partial, the one octet
     * partial body length of a chunk whose length is a power of two (1 to 2^30).
     */
    public static void writeLength(ByteBuilder out, int length, boolean partial)
    {
        if (partial)
        {
            int bits = Integer.numberOfTrailingZeros(length);
            if (length <= 0 || Integer.bitCount(length) != 1 || bits > 30)
            {
                throw new CipherException(ByteFormatter.ERROR_BAD_PACKET, "A partial body length must be a power of two up to 2^30.");
            }
            out.appendByte((byte) (224 + bits));
        }
        else if (length < 192)
        {
            out.appendByte((byte) length);
        }
        else if (length < 8384)
        {
            length -= 192;
            out.appendByte((byte) ((length >> 8) + 192));
            out.appendByte((byte) length);
        }
        else
        {
            out.appendByte((byte) 0xFF);
            for (int i = 3; i >= 0; i--)
            {
                out.appendByte((byte) (length >>> (8 * i)));
            }
        }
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
