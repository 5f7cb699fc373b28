package DortaVio;

/**
 * OpenPGP User ID Packet (5.11) of RFC 4880, tag 13. The body is kept as loaded.
 */
public class UserIdPacket extends SessionKeyPacket
{
    public UserIdPacket()
    {
        setPacketType(13);
    }
}
