package DortaVio;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the certificate stores: Base64, digests, PEM private keys and PBES2 decryption.
 */
class Base64Codec3
{
    private Base64Codec3()
    {
    }

    /** Base64 text of the data. */
    public static String encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** Bytes of Base64 text; white space is ignored. */
    public static byte[] decode(String text)
    {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    /** Digest of data with the named algorithm (MD5, SHA1, SHA256 ...), in lower case hex. */
    public static String computeDigest(String algorithm, byte[] data)
    {
        return ThumbprintFormatter.format(algorithm, data);
    }

    /** Reads a PEM (or Base64) PKCS#8 private key into the holder. */
    public static void loadPrivateKey(PrivateKeyHolder holder, String pem)
    {
        String body = pem;
        int begin = body.indexOf("-----BEGIN");
        if (begin >= 0)
        {
            int start = body.indexOf('\n', begin);
            int end = body.indexOf("-----END", start);
            body = body.substring(start + 1, end);
        }
        byte[] der = decode(body.trim());
        String[] algorithms = {"RSA", "EC", "DSA", "Ed25519", "Ed448", "EdDSA"};
        for (int i = 0; i < algorithms.length; i++)
        {
            try
            {
                PrivateKey key = KeyFactory.getInstance(algorithms[i]).generatePrivate(new PKCS8EncodedKeySpec(der));
                holder.setKeys(null, key);
                holder.encoded = der;
                return;
            }
            catch (Exception e)
            {
                // try the next algorithm
            }
        }
        throw new AsnException(500, "Private key could not be parsed.");
    }

    /**
     * PBES2 (PKCS#5): derives the key with PBKDF2 using the named HMAC and the iterations, then runs the
     * named CBC cipher (AES-256-CBC, AES-128-CBC or DES-EDE3-CBC) over data.
     */
    public static byte[] decryptPbes2(byte[] data, String password, String cipherName, byte[] salt, boolean encrypt,
                                      String hmacName, int iterations, byte[] iv)
    {
        String transformation;
        String keyAlgorithm;
        int keyLength;
        if (cipherName.equals("AES-256-CBC"))
        {
            transformation = "AES/CBC/PKCS5Padding";
            keyAlgorithm = "AES";
            keyLength = 32;
        }
        else if (cipherName.equals("AES-128-CBC"))
        {
            transformation = "AES/CBC/PKCS5Padding";
            keyAlgorithm = "AES";
            keyLength = 16;
        }
        else if (cipherName.equals("DES-EDE3-CBC"))
        {
            transformation = "DESede/CBC/PKCS5Padding";
            keyAlgorithm = "DESede";
            keyLength = 24;
        }
        else
        {
            throw new AsnException(271, "Unsupported cipher: " + cipherName);
        }
        String mac = hmacName.toLowerCase().replace("-", "");
        if (mac.startsWith("hmac"))
        {
            mac = "Hmac" + mac.substring(4).toUpperCase();
        }
        try
        {
            byte[] key = pbkdf2(mac, password.getBytes("UTF-8"), salt, iterations, keyLength);
            Cipher c = Cipher.getInstance(transformation);
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, keyAlgorithm),
                   new IvParameterSpec(iv));
            return c.doFinal(data);
        }
        catch (Exception e)
        {
            throw new AsnException(e, 271, "Cannot open certificate store: The specified password is not correct.");
        }
    }

    /** PBKDF2 (RFC 8018) with the named HMAC. */
    static byte[] pbkdf2(String macName, byte[] password, byte[] salt, int iterations, int length) throws Exception
    {
        Mac mac = Mac.getInstance(macName);
        // an empty password is a valid HMAC key for PBKDF2
        mac.init(password.length == 0 ? new EmptyKey(macName) : new SecretKeySpec(password, macName));
        int hLen = mac.getMacLength();
        byte[] out = new byte[length];
        int blocks = (length + hLen - 1) / hLen;
        for (int b = 1; b <= blocks; b++)
        {
            mac.update(salt);
            mac.update(new byte[] {(byte) (b >>> 24), (byte) (b >>> 16), (byte) (b >>> 8), (byte) b});
            byte[] u = mac.doFinal();
            byte[] t = u.clone();
            for (int i = 1; i < iterations; i++)
            {
                u = mac.doFinal(u);
                for (int k = 0; k < t.length; k++)
                {
                    t[k] ^= u[k];
                }
            }
            System.arraycopy(t, 0, out, (b - 1) * hLen, Math.min(hLen, length - (b - 1) * hLen));
        }
        return out;
    }

    /** An empty HMAC key (SecretKeySpec refuses empty keys). */
    private static final class EmptyKey implements javax.crypto.SecretKey
    {
        private final String algorithm;

        EmptyKey(String algorithm)
        {
            this.algorithm = algorithm;
        }

        public String getAlgorithm()
        {
            return algorithm;
        }

        public String getFormat()
        {
            return "RAW";
        }

        public byte[] getEncoded()
        {
            return new byte[0];
        }
    }
}
