package DortaVio;

/**
 * OpenPGP Sym. Encrypted Integrity Protected Data Packet of RFC 4880 (5.13), tag 18: one octet of
 * version, then the encrypted data.
 */
public class IntegrityProtectedDataPacket extends StreamingPacket
{
    public IntegrityProtectedDataPacket()
    {
        setPacketType(18);
    }

    @Override
    public int getFixedHeaderLength()
    {
        return 1;
    }
}
