package DortaVio;

/**
 * OpenPGP Secret-Key Packet (5.5.1.3) of RFC 4880, tag 5. The body is kept as loaded.
 */
public class SecretKeyPacket extends SessionKeyPacket
{
    public SecretKeyPacket()
    {
        setPacketType(5);
    }
}
