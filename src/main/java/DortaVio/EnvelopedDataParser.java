package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Content parser of a CMS ContentInfo of type envelopedData: reads the recipient infos and the encrypted
 * content and, with the key source, decrypts the content (key transport with RSA; AES or 3DES in CBC mode).
 */
class EnvelopedDataParser extends AsnElement
{
    PrivateKeySource keySource;
    IntegerField version = new IntegerField();
    /** The encoded SET of recipient infos. */
    byte[] recipientInfos = new byte[0];
    /** The encrypted content (with its type and algorithm). */
    EncryptedData.EncryptedContentInfo encryptedContentInfo = new EncryptedData.EncryptedContentInfo();
    /** The decrypted content, once decrypted. */
    byte[] decrypted = null;

    public EnvelopedDataParser(PrivateKeySource keySource)
    {
        super();
        tag = 0x30;
        this.keySource = keySource;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        version = load(new IntegerField(), n.child(0));
        int i = n.child(1).getTag() == 0xA0 ? 2 : 1;
        AsnWriter recipients = n.child(i);
        recipientInfos = recipients.getEncoded();
        AsnWriter eci = n.child(i + 1);
        encryptedContentInfo = new EncryptedData.EncryptedContentInfo();
        encryptedContentInfo.contentType = load(new ObjectIdField(), eci.child(0));
        encryptedContentInfo.encryptionAlgorithm = load(new AlgorithmIdentifier(), eci.child(1));
        if (eci.childCount() > 2)
        {
            encryptedContentInfo.encryptedContent = load(new OctetString(0x80), eci.child(2));
        }
        if (keySource != null && keySource.key != null)
        {
            decrypted = decrypt(recipients);
        }
    }

    private byte[] decrypt(AsnWriter recipients)
    {
        for (int r = 0; r < recipients.childCount(); r++)
        {
            AsnWriter ktri = recipients.child(r);
            if (ktri.getTag() != 0x30)
            {
                continue;
            }
            try
            {
                byte[] cek = keySource.unwrap(ktri.getLast().getOctets());
                return decryptContent(cek);
            }
            catch (Exception e)
            {
                // not encrypted to this key: try the next recipient
            }
        }
        throw new WriteException(271, "Cannot decrypt the enveloped content with the given key.");
    }

    private byte[] decryptContent(byte[] cek) throws Exception
    {
        String oid = encryptedContentInfo.encryptionAlgorithm.algorithm.value;
        String transformation;
        String keyAlgorithm;
        if (oid.equals("1.2.840.113549.3.7"))
        {
            transformation = "DESede/CBC/PKCS5Padding";
            keyAlgorithm = "DESede";
        }
        else if (oid.startsWith("2.16.840.1.101.3.4.1."))
        {
            transformation = "AES/CBC/PKCS5Padding";
            keyAlgorithm = "AES";
        }
        else
        {
            throw new WriteException(271, "Unsupported content encryption algorithm: " + oid);
        }
        byte[] iv = new AsnWriter(encryptedContentInfo.encryptionAlgorithm.parameters.getBytes()).getOctets();
        Cipher c = Cipher.getInstance(transformation);
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, keyAlgorithm), new IvParameterSpec(iv));
        return c.doFinal(encryptedContentInfo.encryptedContent.octets);
    }
}
