package DortaVio;

/**
 * OpenPGP Compressed Data Packet of RFC 4880 (5.6), tag 8: one octet of compression algorithm,
 * then the compressed data.
 */
public class CompressedDataPacket extends StreamingPacket
{
    public CompressedDataPacket()
    {
        setPacketType(8);
    }

    @Override
    public int getFixedHeaderLength()
    {
        return 1;
    }
}
