package DortaVio;

import java.util.Vector;

/**
 * PKCS#7 SignedData: SEQUENCE of version, digest algorithms, the encapsulated ContentInfo, optional
 * [0] IMPLICIT certificates, optional [1] IMPLICIT CRLs and the signer infos.
 */
class SignedData extends AsnElement
{
    IntegerField version = new IntegerField();
    /** The encoded SET of digest algorithms. */
    byte[] digestAlgorithms = AsnWriter.encodeElement(0x31, new byte[0]);
    /** The encapsulated content. */
    ContentInfo encapsulatedContent = new ContentInfo();
    /** The encapsulated content (same element as encapsulatedContent). */
    ContentInfo encapContentInfo = encapsulatedContent;
    /** The certificates (CertificateStructure elements). */
    Vector<AsnParser> certificates = new Vector<AsnParser>();
    /** The encoded [1] CRLs, or null. */
    byte[] crls = null;
    /** The encoded SET of signer infos. */
    byte[] signerInfos = AsnWriter.encodeElement(0x31, new byte[0]);

    public SignedData()
    {
        super();
        tag = 0x30;
        version.value = 1;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        version = load(new IntegerField(), n.child(0));
        digestAlgorithms = n.child(1).getEncoded();
        encapsulatedContent = load(new ContentInfo(), n.child(2));
        encapContentInfo = encapsulatedContent;
        certificates = new Vector<AsnParser>();
        crls = null;
        for (int i = 3; i < n.childCount(); i++)
        {
            AsnWriter c = n.child(i);
            if (c.getTag() == 0xA0)
            {
                for (int k = 0; k < c.childCount(); k++)
                {
                    certificates.add(load(new CertificateStructure(), c.child(k)));
                }
            }
            else if (c.getTag() == 0xA1)
            {
                crls = c.getEncoded();
            }
            else
            {
                signerInfos = c.getEncoded();
            }
        }
    }

    @Override
    public void encode(AsnWriter w)
    {
        if (encapContentInfo != encapsulatedContent)
        {
            encapsulatedContent = encapContentInfo;
        }
        AsnWriter inner = new AsnWriter();
        version.writeTo(inner);
        inner.write(digestAlgorithms);
        encapsulatedContent.writeTo(inner);
        if (certificates.size() > 0)
        {
            AsnWriter certs = new AsnWriter();
            for (int i = 0; i < certificates.size(); i++)
            {
                certificates.get(i).writeTo(certs);
            }
            certs.wrap(0xA0);
            inner.write(certs.toByteArray());
        }
        inner.write(crls);
        inner.write(signerInfos);
        inner.wrap(tag);
        w.write(inner.toByteArray());
    }
}
