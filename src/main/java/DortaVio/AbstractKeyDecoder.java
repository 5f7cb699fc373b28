package DortaVio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA key from its components (p, q, g, private x, public y); setPassword builds the JCE keys.
 */
class AbstractKeyDecoder
{
    public BigInteger p;
    public BigInteger q;
    public BigInteger g;
    public BigInteger x;
    public BigInteger y;
    public PublicKey publicKey;
    public PrivateKey privateKey;
    protected String password = "";

    protected AbstractKeyDecoder()
    {
    }

    /** Keeps the password and builds the keys; y is computed from x when missing. */
    protected void setPassword(String password)
    {
        this.password = password == null ? "" : password;
        if (y == null && x != null)
        {
            y = g.modPow(x, p);
        }
        try
        {
            KeyFactory kf = KeyFactory.getInstance("DSA");
            publicKey = kf.generatePublic(new DSAPublicKeySpec(y, p, q, g));
            if (x != null)
            {
                privateKey = kf.generatePrivate(new DSAPrivateKeySpec(x, p, q, g));
            }
        }
        catch (Exception e)
        {
            throw new WriteException(280, "Could not validate DSA key data.");
        }
    }
}
