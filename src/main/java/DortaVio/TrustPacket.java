package DortaVio;

/**
 * OpenPGP Trust Packet (5.10) of RFC 4880, tag 12. The body is kept as loaded.
 */
public class TrustPacket extends SessionKeyPacket
{
    public TrustPacket()
    {
        setPacketType(12);
    }
}
