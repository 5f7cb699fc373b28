package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads X.509 certificates for {@link SslCertHandler}: {@link #parse} one certificate and read its
 * fields and thumbprints, or {@link #write} certificate data (DER or PEM, one certificate or a
 * chain) and, on {@link #close}, report each certificate found to a {@link CertificateListener}.
 * (The first-commit class of this role had been renamed to {@code CertificateParser}, the name
 * of a copy of {@link CertificateInfo}; this one has a name of its own.)
 */
class CertificateDecoder
{
    /** Mode bit: report every certificate of the data written, not only the first. */
    public static final int MODE_ALL_CERTIFICATES = 1;
    /** Mode bit: the data written may be PEM text as well as DER. */
    public static final int MODE_PEM = 8;

    private static final String DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";

    private CertificateListener listener;
    private int mode = MODE_ALL_CERTIFICATES | MODE_PEM;
    private ByteArrayOutputStream data = new ByteArrayOutputStream();
    private X509Certificate certificate;

    public CertificateDecoder()
    {
    }

    public CertificateDecoder(CertificateListener listener)
    {
        this.listener = listener;
    }

    public void setListener(CertificateListener listener)
    {
        this.listener = listener;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /** Forgets the certificate parsed and the data written. */
    public void reset()
    {
        certificate = null;
        data.reset();
    }

    /** Parses one encoded certificate (DER, or PEM text); its fields are then read with the getters. */
    public void parse(byte[] encoded) throws ProcessingException
    {
        Collection<? extends Certificate> found = decode(encoded, true);
        if (found.isEmpty())
        {
            throw new ProcessingException("SSL", "No certificate found in the data.");
        }
        certificate = (X509Certificate) found.iterator().next();
    }

    /** Adds certificate data; it is decoded on {@link #close}. */
    public void write(byte[] bytes)
    {
        if (bytes != null)
        {
            data.write(bytes, 0, bytes.length);
        }
    }

    /** Decodes the data written and reports the certificates to the listener. */
    public void close() throws ProcessingException
    {
        if (data.size() == 0)
        {
            return;
        }
        byte[] bytes = data.toByteArray();
        data.reset();
        for (Certificate c : decode(bytes, (mode & MODE_PEM) != 0))
        {
            try
            {
                report(c.getEncoded(), "");
            }
            catch (java.security.cert.CertificateEncodingException e)
            {
                throw new ProcessingException("SSL", e.getMessage());
            }
            if ((mode & MODE_ALL_CERTIFICATES) == 0)
            {
                break;
            }
        }
    }

    /**
     * Reads a PEM text: its certificates are written (and reported on {@link #close}); any other
     * block (a public key) is reported as it is encoded.
     */
    public void loadPem(String pem) throws ProcessingException
    {
        if (pem.indexOf("CERTIFICATE-----") >= 0)
        {
            write(pem.getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        int b = pem.indexOf("-----BEGIN ");
        if (b < 0)
        {
            throw new ProcessingException("SSL", "No PEM block found.");
        }
        int e = pem.indexOf("-----", b + 11);
        report(PemCodec.decode(pem, pem.substring(b + 11, e)), "");
    }

    public String getSubject()
    {
        return certificate.getSubjectX500Principal().getName();
    }

    public String getIssuer()
    {
        return certificate.getIssuerX500Principal().getName();
    }

    /** The serial number in hex. */
    public String getSerialNumber()
    {
        return certificate.getSerialNumber().toString(16).toUpperCase();
    }

    public String getEffectiveDate()
    {
        return formatDate(certificate.getNotBefore());
    }

    public String getExpirationDate()
    {
        return formatDate(certificate.getNotAfter());
    }

    /** SHA-1 thumbprint of the certificate, in hex. */
    public String getPrimaryThumbprint()
    {
        return ThumbprintFormatter.format("SHA1", encoded());
    }

    /** MD5 thumbprint of the certificate, in hex. */
    public String getSecondaryThumbprint()
    {
        return ThumbprintFormatter.format("MD5", encoded());
    }

    private byte[] encoded()
    {
        try
        {
            return certificate.getEncoded();
        }
        catch (java.security.cert.CertificateEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void report(byte[] blob, String path)
    {
        if (listener != null)
        {
            listener.addCertificate(blob, ThumbprintFormatter.format("MD5", blob),
                ThumbprintFormatter.format("SHA1", blob), path, false);
        }
    }

    private static Collection<? extends Certificate> decode(byte[] bytes, boolean pem) throws ProcessingException
    {
        if (!pem && bytes.length > 0 && bytes[0] == '-')
        {
            throw new ProcessingException("SSL", "PEM data where DER was expected.");
        }
        try
        {
            return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(bytes));
        }
        catch (java.security.cert.CertificateException e)
        {
            throw new ProcessingException("SSL", "Cannot read the certificate: " + e.getMessage());
        }
    }

    private static String formatDate(Date date)
    {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
