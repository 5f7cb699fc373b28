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

    /** The encoding of a TBSCertificate field: 3 issuer, 5 subject (counting the optional version). */
    private byte[] tbsField(int index)
    {
        AsnWriter tbs = new AsnWriter(getEncoded()).child(0);
        int i = tbs.child(0).getTag() == 0xA0 ? index : index - 1;
        return tbs.child(i).getEncoded();
    }

    /** The DER encoding of the subject name. */
    public byte[] subjectName()
    {
        return tbsField(5);
    }

    /** The DER encoding of the issuer name. */
    public byte[] issuerName()
    {
        return tbsField(3);
    }
}
