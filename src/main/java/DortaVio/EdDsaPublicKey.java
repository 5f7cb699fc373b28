/*
 * Holds raw public key bytes together with their parameters. getEncoded wraps the bytes in a
 * key-info structure whose algorithm identifier is derived from the parameters' algorithm.
 * Equality and hashCode depend only on the bytes.
 */
package DortaVio;

import java.security.PublicKey;

class EdDsaPublicKey
        implements PublicKey
{
    private byte[]    keyBytes;
    private EdDsaParams params;

    public EdDsaPublicKey(
            byte[] keyBytes,
            EdDsaParams params)
    {
        this.params = params;
        this.keyBytes = keyBytes;
    }

    public int getKeyLength()
    {
        // A key built with null bytes reports length 0 instead of failing.
        if (keyBytes == null)
        {
            return 0;
        }
        return keyBytes.length;
    }

    public byte[] getEncoded()
    {
        KeyInfoBuilder builder = new KeyInfoBuilder();
        // The parameters must be non-null here, because the algorithm identifier comes from them.
        builder.algorithm = AlgorithmIds.oidFor(params.getAlgorithm());
        builder.publicKey = keyBytes;
        return builder.encode();
    }

    public EdDsaParams getParams()
    {
        return params;
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public String getAlgorithm()
    {
        return "EdDSA";
    }

    public String getFormat()
    {
        return "";
    }

    /**
     * The parameters are not compared, so two keys with equal bytes and different parameters are
     * equal, which matches hashCode hashing only the bytes.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof EdDsaPublicKey))
        {
            return false;
        }

        EdDsaPublicKey otherKey = (EdDsaPublicKey)o;

        return StringUtils.bytesEqual(getKeyBytes(), otherKey.getKeyBytes());
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(getKeyBytes());
    }
}
