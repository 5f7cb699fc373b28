package DortaVio;

/**
 * OpenPGP Marker Packet (5.8) of RFC 4880, tag 10. The body is kept as loaded.
 */
public class MarkerPacket extends SessionKeyPacket
{
    public MarkerPacket()
    {
        setPacketType(10);
    }
}
