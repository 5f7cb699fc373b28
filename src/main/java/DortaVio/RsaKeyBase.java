package DortaVio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key from its components; initialize builds the JCE keys.
 */
class RsaKeyBase
{
    public BigInteger modulus;
    public BigInteger publicExponent;
    public BigInteger privateExponent;
    public BigInteger primeP;
    public BigInteger primeQ;
    public BigInteger crtCoefficient;
    public PublicKey publicKey;
    public PrivateKey privateKey;
    protected String password = "";

    public RsaKeyBase()
    {
    }

    /** Keeps the password and builds the public and private keys from the components. */
    protected void initialize(String password)
    {
        this.password = password == null ? "" : password;
        try
        {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            publicKey = kf.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
            if (privateExponent != null)
            {
                BigInteger one = BigInteger.ONE;
                BigInteger coefficient = crtCoefficient != null ? crtCoefficient : primeQ.modInverse(primeP);
                privateKey = kf.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent,
                        primeP, primeQ, privateExponent.mod(primeP.subtract(one)),
                        privateExponent.mod(primeQ.subtract(one)), coefficient));
            }
        }
        catch (Exception e)
        {
            throw new WriteException(280, "Could not validate RSA key data.");
        }
    }
}
