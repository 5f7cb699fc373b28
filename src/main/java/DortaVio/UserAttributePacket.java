package DortaVio;

/**
 * OpenPGP User Attribute Packet (5.12) of RFC 4880, tag 17. The body is kept as loaded.
 */
public class UserAttributePacket extends SessionKeyPacket
{
    public UserAttributePacket()
    {
        setPacketType(17);
    }
}
