package DortaVio;

/**
 * OpenPGP Public-Subkey Packet of RFC 4880 (5.5.1.2), tag 14: a public key packet with its own tag.
 */
public class PublicSubkeyPacket extends PublicKeyPacket
{
    public PublicSubkeyPacket()
    {
        setPacketType(14);
    }
}
