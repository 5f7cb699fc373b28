/*
 * Holds an asymmetric key pair and key size that subclasses fill in through the protected fields;
 * until then the getters return null and zero.
 */
package DortaVio;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class AsymmetricKeyHolder
{
    protected PrivateKey privateKey = null;
    protected PublicKey publicKey = null;
    protected int keySize = 0;
    
    public abstract int getAlgorithm();

    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    public int getKeySize()
    {
        return keySize;
    }

    protected static KeyFactory createKeyFactory( String algorithm, String provider )
        throws Exception
    {
        // A null or empty provider name falls back to the default provider search instead of
        // naming one.
        if( provider != null && provider.length() > 0 )
        {
            return KeyFactory.getInstance( algorithm, provider );
        }
        else
        {
            return KeyFactory.getInstance( algorithm );
        }
    }
}
