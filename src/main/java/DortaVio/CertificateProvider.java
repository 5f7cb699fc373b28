package DortaVio;

/**
 * A certificate store that loads its certificates and finds one of them.
 */
interface CertificateProvider
{
    /** Loads the store: mode 11 means content holds a file path, else the store data. */
    void loadData(int mode, byte[] content, String password);

    /** Finds the certificate whose subject matches identifier ("*" for any) or whose encoding is encoded. */
    CertificateInfo findCertificate(String identifier, byte[] encoded);
}
