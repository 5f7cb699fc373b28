package DortaVio;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate read from its DER (or PEM) encoding, with its public key.
 */
class CertificateHolder
{
    /** The certificate. */
    public X509Certificate certificate;
    /** The public key of the certificate. */
    public KeyHolder key = new KeyHolder();

    public CertificateHolder(byte[] encoded)
    {
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
        }
        catch (Exception e)
        {
            throw new CipherException(271, "Invalid certificate: " + e.getMessage());
        }
        key.setKeys(certificate.getPublicKey(), null);
    }

    /** The DER encoding of the certificate. */
    public byte[] getEncoded()
    {
        try
        {
            return certificate.getEncoded();
        }
        catch (Exception e)
        {
            throw new CipherException(271, "Invalid certificate: " + e.getMessage());
        }
    }
}
