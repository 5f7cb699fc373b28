package DortaVio;

/**
 * OpenPGP Public-Key Encrypted Session Key Packet (5.1) of RFC 4880, tag 1. The body is kept as loaded.
 */
public class PublicKeyEncryptedSessionKeyPacket extends SessionKeyPacket
{
    public PublicKeyEncryptedSessionKeyPacket()
    {
        setPacketType(1);
    }
}
