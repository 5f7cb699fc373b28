package DortaVio;

/**
 * OpenPGP Public-Key Packet (5.5.1.1) of RFC 4880, tag 6. The body is kept as loaded.
 */
public class PublicKeyPacket extends SessionKeyPacket
{
    public PublicKeyPacket()
    {
        setPacketType(6);
    }
}
