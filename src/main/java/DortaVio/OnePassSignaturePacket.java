package DortaVio;

/**
 * OpenPGP One-Pass Signature Packet (5.4) of RFC 4880, tag 4. The body is kept as loaded.
 */
public class OnePassSignaturePacket extends SessionKeyPacket
{
    public OnePassSignaturePacket()
    {
        setPacketType(4);
    }
}
