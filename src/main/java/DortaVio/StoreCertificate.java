package DortaVio;

import java.security.cert.X509Certificate;

/**
 * The certificate of a certificate store, with its encoding.
 */
class StoreCertificate
{
    public X509Certificate certificate;
    public byte[] encoded;

    public StoreCertificate(DigestSource source)
    {
        certificate = source.certificate;
        encoded = source.getData();
    }
}
