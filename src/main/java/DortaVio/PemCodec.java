package DortaVio;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * PEM blocks: decoding them and reading the public keys they hold.
 */
class PemCodec
{
    private PemCodec()
    {
    }

    /** The bytes of the PEM block with the given label (or of the Base64 text if it has no PEM lines). */
    public static byte[] decode(String text, String label)
    {
        String begin = "-----BEGIN " + label + "-----";
        String end = "-----END " + label + "-----";
        int b = text.indexOf(begin);
        String body = text;
        if (b >= 0)
        {
            int e = text.indexOf(end, b);
            if (e < 0)
            {
                throw new AeadTagException(0, "Cannot find '" + end + "'.");
            }
            body = text.substring(b + begin.length(), e);
        }
        StringBuilder sb = new StringBuilder();
        String[] lines = body.split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            // skip PEM headers such as Proc-Type
            if (lines[i].indexOf(':') < 0)
            {
                sb.append(lines[i].trim());
            }
        }
        return java.util.Base64.getDecoder().decode(sb.toString());
    }

    /** Reads a PEM public key (PUBLIC KEY or RSA PUBLIC KEY) into the holder. */
    public static void loadPublicKey(KeyHolder holder, String pem) throws Exception
    {
        byte[] spki;
        if (pem.indexOf("-----BEGIN RSA PUBLIC KEY-----") >= 0)
        {
            byte[] pkcs1 = decode(pem, "RSA PUBLIC KEY");
            AsnWriter alg = new AsnWriter();
            alg.writeElement(AsnWriter.encodeOid("1.2.840.113549.1.1.1"), 6);
            alg.writeElement(new byte[0], 5);
            alg.wrap(0x30);
            byte[] bits = new byte[pkcs1.length + 1];
            System.arraycopy(pkcs1, 0, bits, 1, pkcs1.length);
            AsnWriter w = new AsnWriter();
            w.write(alg.toByteArray());
            w.writeElement(bits, 3);
            w.wrap(0x30);
            spki = w.toByteArray();
        }
        else
        {
            spki = decode(pem, "PUBLIC KEY");
        }
        String oid = new AsnWriter(spki).child(0).getOid();
        String algorithm;
        if (oid.equals("1.2.840.113549.1.1.1") || oid.equals("1.2.840.113549.1.1.10"))
        {
            algorithm = "RSA";
        }
        else if (oid.equals("1.2.840.10040.4.1"))
        {
            algorithm = "DSA";
        }
        else if (oid.equals("1.2.840.10045.2.1"))
        {
            algorithm = "EC";
        }
        else if (oid.equals("1.3.101.112"))
        {
            algorithm = "Ed25519";
        }
        else if (oid.equals("1.3.101.113"))
        {
            algorithm = "Ed448";
        }
        else
        {
            throw new AeadTagException(225, "Unrecognized public key format.");
        }
        PublicKey key = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(spki));
        holder.setKeys(key, null);
    }
}
