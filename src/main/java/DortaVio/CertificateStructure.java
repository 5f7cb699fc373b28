package DortaVio;

/**
 * A certificate of a PKCS#7 SignedData (CertificateChoices), holding its encoding in content.
 */
class CertificateStructure extends AsnElement
{
    /** The certificate element. */
    RawContent content = new RawContent();

    public CertificateStructure()
    {
        super();
        setVerifyTag(false);
    }

    @Override
    protected void decode()
    {
        adoptTag();
        content = load(new RawContent(), tree());
    }

    @Override
    public void encode(AsnWriter w)
    {
        content.writeTo(w);
    }

    /** The DER encoding of the certificate. */
    public byte[] getEncoded()
    {
        return content.getBytes();
    }
}
