package DortaVio;

/**
 * OpenPGP Modification Detection Code Packet (5.14) of RFC 4880, tag 19. The body is kept as loaded.
 */
public class ModificationDetectionCodePacket extends SessionKeyPacket
{
    public ModificationDetectionCodePacket()
    {
        setPacketType(19);
    }
}
