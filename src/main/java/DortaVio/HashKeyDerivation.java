package DortaVio;

/**
 * Derives key bytes by hashing the seed followed by a big-endian counter.
 */
public
class HashKeyDerivation extends KeyDerivationBase
{
    /** digest to use. .*/
    private String      digestName = "SHA1";

    /**
     * Set the digest name.
     *
     * @param value the digest name
     *
     * @throws Exception if value is null
     */
    public void setDigestName(String value) throws Exception
    {
        if (value == null)
        {
            throw new NullParameterException("value");
        }
        this.digestName = value;
    }

    /**
     * Derives a key from the seed.
     *
     * @param rgbSeed         the seed
     * @param  cbReturn        Expected length of the derived key in bytes
     *
     * @return the key
     *
     * @throws CryptoException3 on digest errors
     */
    public byte[] deriveKey(byte[] rgbSeed, int cbReturn) throws CryptoException3
    {
        if (rgbSeed == null)
        {
            throw new NullParameterException("rgbSeed");
        }
        if (cbReturn < 0)
        {
            throw new IndexOutOfBoundsException(
                "Argument cannot be neagtive (cbReturn).");
        }

        byte[] keyBytes = new byte[cbReturn];

        BaseDigestVariant digestInterface  = DigestUtil.getDigest(this.digestName);
        byte[]  dwCount = new byte[4];
        byte[]     carry     = null;
        byte[]     hashBytes = null;

        int        counter   = 0;
        int Sier  = DigestUtil.getHashSize(digestInterface) / 8;

        for (int i = 0; i < cbReturn; i += Sier)
        {
            dwCount[0] = (byte) (counter >> 24);
            dwCount[1] = (byte) (counter >> 16);
            dwCount[2] = (byte) (counter >> 8);
            dwCount[3] = (byte) (counter);

            carry      = new byte[rgbSeed.length];

            digestInterface.transformBlock(rgbSeed, 0, rgbSeed.length, carry, 0);
            digestInterface.transformFinalBlock(dwCount, 0, 4);
            hashBytes = DigestUtil.getHash(digestInterface);

            if (Sier <= (cbReturn - i))
            {
                System.arraycopy(hashBytes, 0, keyBytes, i, Sier);
            }
            else
            {
                System.arraycopy(hashBytes, 0, keyBytes, i, (cbReturn - i));
            }

            digestInterface.reset();   // reset digest for next iteration

            counter++;
        }

        return keyBytes;
    }
}
