package DortaVio;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Base of the certificate stores: the loaded certificates and the details read from each one.
 */
abstract class CertificateStore implements CertificateProvider
{
    /** The entries (CertificateEntry) of the store. */
    protected Vector certificates = new Vector();
    /** Subject of the certificate found last. */
    protected String currentSubject = "";
    /** The certificate found last. */
    protected X509Certificate currentCertificate = null;

    protected CertificateStore()
    {
    }

    /** The certificate as a JCE certificate. */
    protected X509Certificate toX509(CertificateStructure cert)
    {
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        }
        catch (Exception e)
        {
            throw new CipherException(271, "Invalid certificate: " + e.getMessage());
        }
    }

    protected String getSubject(CertificateStructure cert)
    {
        return NameFormatter.toText(cert.subjectName());
    }

    protected String getIssuer(CertificateStructure cert)
    {
        return NameFormatter.toText(cert.issuerName());
    }

    protected byte[] getEncoded(CertificateStructure cert)
    {
        return cert.getEncoded();
    }

    /** The serial number in hex. */
    protected String getSerialNumber(CertificateStructure cert)
    {
        return toX509(cert).getSerialNumber().toString(16).toUpperCase();
    }

    protected String getSignatureAlgorithm(CertificateStructure cert)
    {
        return toX509(cert).getSigAlgName();
    }

    private static String formatDate(Date d)
    {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** Start of validity, as yyyy-MM-dd HH:mm:ss (UTC). */
    protected String getValidFrom(CertificateStructure cert)
    {
        return formatDate(toX509(cert).getNotBefore());
    }

    /** End of validity, as yyyy-MM-dd HH:mm:ss (UTC). */
    protected String getValidTo(CertificateStructure cert)
    {
        return formatDate(toX509(cert).getNotAfter());
    }

    protected String getPublicKeyAlgorithm(CertificateStructure cert)
    {
        return toX509(cert).getPublicKey().getAlgorithm();
    }

    /** The SubjectPublicKeyInfo in Base64. */
    protected String getPublicKey(CertificateStructure cert)
    {
        return Base64Codec3.encode(toX509(cert).getPublicKey().getEncoded());
    }

    /** Size of the public key in bits. */
    protected int getPublicKeyLength(CertificateStructure cert)
    {
        KeyHolder k = new KeyHolder();
        k.setKeys(toX509(cert).getPublicKey(), null);
        return k.keySize();
    }

    protected int getVersion(CertificateStructure cert)
    {
        return toX509(cert).getVersion();
    }

    /** The key usage bits (digitalSignature = 0x80 ... as in the extension's first byte, decipherOnly = 0x8000). */
    protected int getKeyUsage(CertificateStructure cert)
    {
        boolean[] ku = toX509(cert).getKeyUsage();
        int r = 0;
        if (ku != null)
        {
            for (int i = 0; i < ku.length && i < 16; i++)
            {
                if (ku[i])
                {
                    r |= i < 8 ? (0x80 >> i) : (0x8000 >> (i - 8));
                }
            }
        }
        return r;
    }

    /** The object identifiers of the extensions, comma separated (critical ones marked with a "!"). */
    protected String getExtensions(CertificateStructure cert)
    {
        X509Certificate x = toX509(cert);
        StringBuilder sb = new StringBuilder();
        append(sb, x.getCriticalExtensionOIDs(), "!");
        append(sb, x.getNonCriticalExtensionOIDs(), "");
        return sb.toString();
    }

    private static void append(StringBuilder sb, Set<String> oids, String mark)
    {
        if (oids == null)
        {
            return;
        }
        Collection<String> c = new java.util.TreeSet<String>(oids);
        for (Iterator<String> it = c.iterator(); it.hasNext();)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(mark).append(it.next());
        }
    }
}
