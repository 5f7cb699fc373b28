package DortaVio;

/**
 * OpenPGP Secret-Subkey Packet of RFC 4880 (5.5.1.4), tag 7: a secret key packet with its own tag.
 */
public class SecretSubkeyPacket extends SecretKeyPacket
{
    public SecretSubkeyPacket()
    {
        setPacketType(7);
    }
}
