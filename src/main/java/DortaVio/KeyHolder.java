package DortaVio;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Hashtable;

/**
 * Holds a JCE key pair (either part may be missing) and its attributes.
 */
class KeyHolder
{
    /** Kind of key: 1 RSA, 2 DSA, 3 EC, 0 other. */
    public int keyType = 0;
    public PublicKey publicKey = null;
    public PrivateKey privateKey = null;
    /** Attributes of the key (as those of a PKCS#11 token). */
    public Hashtable attributes = new Hashtable();

    public KeyHolder()
    {
    }

    /** Returns the key factory of the algorithm, from the named provider when one is given. */
    protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception
    {
        if (provider == null || provider.length() == 0)
        {
            return KeyFactory.getInstance(algorithm);
        }
        return KeyFactory.getInstance(algorithm, provider);
    }

    /** Sets the keys, and the key type from their algorithm. */
    public void setKeys(PublicKey pub, PrivateKey priv)
    {
        publicKey = pub;
        privateKey = priv;
        java.security.Key k = pub != null ? (java.security.Key) pub : priv;
        if (k instanceof RSAKey)
        {
            keyType = 1;
        }
        else if (k instanceof DSAKey)
        {
            keyType = 2;
        }
        else if (k instanceof ECKey)
        {
            keyType = 3;
        }
    }

    /** Size of the key in bits, or 0 if unknown. */
    public int keySize()
    {
        java.security.Key k = publicKey != null ? (java.security.Key) publicKey : privateKey;
        if (k instanceof RSAKey)
        {
            return ((RSAKey) k).getModulus().bitLength();
        }
        if (k instanceof DSAKey && ((DSAKey) k).getParams() != null)
        {
            return ((DSAKey) k).getParams().getP().bitLength();
        }
        if (k instanceof ECKey)
        {
            return ((ECKey) k).getParams().getCurve().getField().getFieldSize();
        }
        return 0;
    }
}
