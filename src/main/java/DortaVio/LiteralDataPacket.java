package DortaVio;

/**
 * OpenPGP Literal Data Packet of RFC 4880 (5.9), tag 11: one octet of data format, the file name
 * (one octet of length, then the name) and a four-octet date, then the literal data.
 */
public class LiteralDataPacket extends StreamingPacket
{
    public LiteralDataPacket()
    {
        setPacketType(11);
    }

    /** The format octet and the file name length octet. */
    @Override
    public int getFixedHeaderLength()
    {
        return 2;
    }

    /** Octets of the header after the fixed part: the file name and the date. */
    public int getVariableHeaderLength(byte[] fixedHeader)
    {
        return (fixedHeader[1] & 0xFF) + 4;
    }
}
