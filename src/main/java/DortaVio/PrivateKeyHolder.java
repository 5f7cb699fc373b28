package DortaVio;

/**
 * The private key of a certificate store entry, with its PKCS#8 encoding.
 */
class PrivateKeyHolder extends KeyHolder
{
    /** The PKCS#8 encoding of the key. */
    public byte[] encoded = new byte[0];

    public PrivateKeyHolder()
    {
        super();
    }
}
