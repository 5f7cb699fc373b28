package DortaVio;

/**
 * Base of the Triple DES algorithms: a 64-bit block, keys of two or three DES keys (128 or 192 bits),
 * the key and IV generation and the DES key parity.
 */
abstract class DesEdeBase extends CipherBase3
{
    /** Bits fed back in the CFB and OFB modes. */
    protected int feedbackSize = 64;

    /** A random key of keyBits, each DES byte of odd parity. */
    @Override
    public void generateKey() throws CryptoException2
    {
        byte[] value = Base64Codec2.randomBytes(keyBits / 8);
        for (int i = 0; i + 8 <= value.length; i += 8)
            adjustParity(value, i);
        setKey(value);
    }

    /** A random IV of one block. */
    @Override
    public void generateIv() throws CryptoException2
    {
        setIv(Base64Codec2.randomBytes(blockBits / 8));
    }

    /** Sets the low bit of each of the 8 bytes at offset so that the byte has an odd number of bits set. */
    protected static void adjustParity(byte[] key, int offset)
    {
        for (int i = offset; i < offset + 8; i++)
        {
            int high = key[i] & 0xfe;
            key[i] = (byte) (Integer.bitCount(high) % 2 == 0 ? high | 1 : high);
        }
    }
}
