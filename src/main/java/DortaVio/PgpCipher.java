package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An OpenPGP symmetric algorithm served by the JDK (javax.crypto), with a mode
 * (1 CBC, 2 ECB, 3 OFB, 4 CFB) and a padding (1 none, 2 PKCS#7).
 */
public class PgpCipher
{
    private final String algorithm;
    private final int blockSize;
    private int mode = 1;
    private int padding = 2;

    /**
     * @param algorithm JCE algorithm name (AES, DESede, Blowfish)
     * @param blockSize block size in bits
     */
    public PgpCipher(String algorithm, int blockSize)
    {
        this.algorithm = algorithm;
        this.blockSize = blockSize;
    }

    /** Block size in bits. */
    public int getBlockSize()
    {
        return blockSize;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        if (mode < 1 || mode > 4)
        {
            throw new CipherException(ByteFormatter.ERROR_UNSUPPORTED, "Unsupported cipher mode " + mode + ".");
        }
        this.mode = mode;
    }

    public int getPadding()
    {
        return padding;
    }

    public void setPadding(int padding)
    {
        if (padding < 1 || padding > 2)
        {
            throw new CipherException(ByteFormatter.ERROR_UNSUPPORTED, "Unsupported padding " + padding + ".");
        }
        this.padding = padding;
    }

    private String transformation()
    {
        String m = mode == 2 ? "ECB" : mode == 3 ? "OFB" : mode == 4 ? "CFB" : "CBC";
        return algorithm + "/" + m + "/" + (padding == 2 ? "PKCS5Padding" : "NoPadding");
    }

    /** A decryptor with the key and the IV (the IV is not used in ECB mode). */
    public Transformer createDecryptor(byte[] key, byte[] iv) throws Exception
    {
        Cipher cipher = Cipher.getInstance(transformation());
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        if (mode == 2)
        {
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
        }
        else
        {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        }
        return new Transformer(cipher);
    }

    /** One pass of the cipher over a whole message. */
    public static class Transformer
    {
        private final Cipher cipher;

        Transformer(Cipher cipher)
        {
            this.cipher = cipher;
        }

        public byte[] transform(byte[] data, int offset, int length) throws Exception
        {
            return cipher.doFinal(data, offset, length);
        }
    }
}
