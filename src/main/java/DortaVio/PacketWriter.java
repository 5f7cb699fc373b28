package DortaVio;

/**
 * Writer of encoded packets: the DER buffer, with big-endian 16-bit fields for the
 * binary chunk formats.
 */
class PacketWriter extends AsnWriter
{
    public PacketWriter()
    {
        super();
    }

    /** Appends the low 16 bits of value, big-endian. */
    public void writeShort(int value)
    {
        write(new byte[] {(byte) (value >> 8), (byte) value});
    }
}
