package DortaVio;

import java.math.BigInteger;

/**
 * RSA key from its components (with coefficient); setPassphrase builds the JCE keys.
 */
class PrivateKeyBase extends RsaKeyBase
{
    public BigInteger coefficient;

    public PrivateKeyBase()
    {
        super();
    }

    /** Keeps the passphrase and builds the public and private keys. */
    protected void setPassphrase(String passphrase)
    {
        if (coefficient != null)
        {
            crtCoefficient = coefficient;
        }
        initialize(passphrase);
    }
}
