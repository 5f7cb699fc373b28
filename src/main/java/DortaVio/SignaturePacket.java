package DortaVio;

/**
 * OpenPGP Signature Packet (5.2) of RFC 4880, tag 2. The body is kept as loaded.
 */
public class SignaturePacket extends SessionKeyPacket
{
    public SignaturePacket()
    {
        setPacketType(2);
    }
}
