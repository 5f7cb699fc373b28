package DortaVio;

import java.security.PrivateKey;

/**
 * A certificate of a certificate store, with its alias and private key (if any).
 */
class CertificateEntry
{
    public CertificateStructure certificate = null;
    public String alias = "";
    public PrivateKey privateKey = null;
    public boolean hasKey = false;

    public CertificateEntry()
    {
    }
}
