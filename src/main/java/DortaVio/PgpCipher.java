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
        return create(Cipher.DECRYPT_MODE, key, iv);
    }

    /** An encryptor with the key and the IV (the IV is not used in ECB mode). */
    public Transformer createEncryptor(byte[] key, byte[] iv) throws Exception
    {
        return create(Cipher.ENCRYPT_MODE, key, iv);
    }

    private Transformer create(int opmode, byte[] key, byte[] iv) throws Exception
    {
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        if (mode == 4 && padding == 1)
        {
            // CFB without padding is run here over the block cipher, so that any number of
            // octets can be transformed in each step (OpenPGP CFB, RFC 4880, 13.9).
            Cipher block = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            block.init(Cipher.ENCRYPT_MODE, keySpec);
            return new Transformer(block, iv, opmode == Cipher.DECRYPT_MODE);
        }
        Cipher cipher = Cipher.getInstance(transformation());
        if (mode == 2)
        {
            cipher.init(opmode, keySpec);
        }
        else
        {
            cipher.init(opmode, keySpec, new IvParameterSpec(iv));
        }
        return new Transformer(cipher);
    }

    /**
     * The cipher over a message: transformBlock continues it, transformFinal (or transform) ends it.
     * In CFB mode without padding each step may take any number of octets and the stream goes on
     * after transformFinal.
     */
    public static class Transformer implements CipherTransform
    {
        private final Cipher cipher;
        /** CFB: the feedback register (the previous ciphertext block); null when the JDK runs the mode. */
        private final byte[] register;
        private final byte[] keyStream;
        private final boolean decrypt;
        /** Octets of the key stream block used so far. */
        private int used;

        Transformer(Cipher cipher)
        {
            this.cipher = cipher;
            this.register = null;
            this.keyStream = null;
            this.decrypt = false;
        }

        /** A CFB transform over the block cipher (encrypting, ECB) with the IV. */
        Transformer(Cipher blockCipher, byte[] iv, boolean decrypt)
        {
            this.cipher = blockCipher;
            this.register = iv.clone();
            this.keyStream = new byte[iv.length];
            this.decrypt = decrypt;
            this.used = iv.length;
        }

        public byte[] transform(byte[] data, int offset, int length) throws Exception
        {
            return transformFinal(data, offset, length);
        }

        public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception
        {
            if (register == null)
            {
                return cipher.update(input, offset, length, output, outputOffset);
            }
            cfb(input, offset, length, output, outputOffset);
            return length;
        }

        public byte[] transformFinal(byte[] input, int offset, int length) throws Exception
        {
            if (register == null)
            {
                return cipher.doFinal(input, offset, length);
            }
            byte[] output = new byte[length];
            cfb(input, offset, length, output, 0);
            return output;
        }

        private void cfb(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception
        {
            for (int i = 0; i < length; i++)
            {
                if (used == register.length)
                {
                    cipher.update(register, 0, register.length, keyStream, 0);
                    used = 0;
                }
                byte in = input[offset + i];
                byte out = (byte) (in ^ keyStream[used]);
                register[used++] = decrypt ? in : out;
                output[outputOffset + i] = out;
            }
        }
    }
}
