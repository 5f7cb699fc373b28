package DortaVio;

/**
 * Helpers of the OpenPGP packet reader and writer: packet tag octets, numbers and error messages.
 */
class PacketUtil
{
    /** Whether bit (0 the lowest) of the octet is set. */
    public static boolean isBitSet(byte value, int bit)
    {
        return ((value >> bit) & 1) != 0;
    }

    /** The packet tag of a packet tag octet, new format (bit 6 set) or old format (RFC 4880, 4.2). */
    public static int tagOf(byte ctb)
    {
        return isBitSet(ctb, 6) ? ctb & 0x3F : (ctb >> 2) & 0x0F;
    }

    /** Length of the array; 0 for null. */
    public static int lengthOf(byte[] data)
    {
        return data == null ? 0 : data.length;
    }

    public static String errorMessage(int code)
    {
        return ByteFormatter.getErrorMessage(code);
    }

    /** Writes the count low octets of the value, big-endian. */
    public static void writeNumber(ByteBuilder out, int value, int count)
    {
        for (int i = count - 1; i >= 0; i--)
        {
            out.appendByte((byte) (value >>> (8 * i)));
        }
    }
}
