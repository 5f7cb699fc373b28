package DortaVio;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate decoded from DER; its encoding is the data that thumbprints are taken of.
 */
class DigestSource
{
    /** The certificate. */
    public X509Certificate certificate = null;
    private byte[] data = new byte[0];

    public DigestSource()
    {
    }

    /** Decodes a DER encoded certificate. */
    public void decode(byte[] encoded)
    {
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded));
            data = certificate.getEncoded();
        }
        catch (Exception e)
        {
            throw new AsnException(271, "Invalid certificate: " + e.getMessage());
        }
    }

    /** The DER encoding of the certificate. */
    public byte[] getData()
    {
        return data;
    }
}
