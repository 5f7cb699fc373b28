package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES encrypting transform over the JCE. Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB (CFB8 with an 8-bit
 * feedback), 5 CTS. Paddings of the block modes: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923, 5 ISO 10126.
 */
class Aes256Encryptor implements Cipher2
{
    private static final int BLOCK = 16;

    private final Cipher cipher;
    private final boolean encrypt;
    private final int padding;
    private long total = 0;
    // decrypting with zeros or ANSI X.923 padding: the last block is held back until doFinal
    private byte[] held = new byte[0];

    Aes256Encryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits) throws CryptoException2
    {
        this(key, iv, mode, padding, feedbackBits, true);
    }

    Aes256Encryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackBits, boolean encrypt)
        throws CryptoException2
    {
        this.encrypt = encrypt;
        boolean blockMode = mode == 1 || mode == 2;
        this.padding = blockMode ? padding : 1;
        String name;
        switch (mode)
        {
            case 2:
                name = "ECB";
                break;
            case 3:
                name = "OFB";
                break;
            case 4:
                name = feedbackBits == 8 ? "CFB8" : "CFB";
                break;
            case 5:
                name = "CTS";
                break;
            default:
                name = "CBC";
                break;
        }
        String jcePadding = "NoPadding";
        if (this.padding == 2)
            jcePadding = "PKCS5Padding";
        else if (this.padding == 5)
            jcePadding = "ISO10126Padding";
        try
        {
            cipher = Cipher.getInstance("AES/" + name + "/" + jcePadding);
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            int direction = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (mode == 2)
                cipher.init(direction, spec);
            else
                cipher.init(direction, spec, new IvParameterSpec(iv, 0, BLOCK));
        }
        catch (Exception e)
        {
            throw new CryptoException2(e.getMessage());
        }
    }

    public byte[] update(byte[] input, int offset, int length) throws Exception
    {
        total += length;
        byte[] out = cipher.update(input, offset, length);
        return holdBack(out == null ? new byte[0] : out);
    }

    public byte[] doFinal(byte[] input, int offset, int length) throws Exception
    {
        if (encrypt && (padding == 3 || padding == 4))
        {
            int count = BLOCK - (int) ((total + length) % BLOCK);
            if (padding == 3 && count == BLOCK)
                count = 0;
            byte[] padded = new byte[length + count];
            System.arraycopy(input, offset, padded, 0, length);
            if (padding == 4)
                padded[padded.length - 1] = (byte) count;
            input = padded;
            offset = 0;
            length = padded.length;
        }
        total += length;
        byte[] out = cipher.doFinal(input, offset, length);
        if (encrypt || (padding != 3 && padding != 4))
            return out;

        byte[] all = concat(held, out);
        int end = all.length;
        if (padding == 3)
        {
            while (end > 0 && end > all.length - BLOCK && all[end - 1] == 0)
                end--;
        }
        else if (end > 0)
        {
            int count = all[end - 1] & 0xff;
            if (count < 1 || count > BLOCK || count > end)
                throw new PaddingException("Invalid padding. This may be an indication that the key is incorrect.");
            end -= count;
        }
        byte[] result = new byte[end];
        System.arraycopy(all, 0, result, 0, end);
        return result;
    }

    // keeps the last block of the decrypted output while it may still hold padding
    private byte[] holdBack(byte[] out)
    {
        if (encrypt || (padding != 3 && padding != 4) || out.length == 0)
            return out;
        byte[] all = concat(held, out);
        int keep = Math.min(BLOCK, all.length);
        held = new byte[keep];
        System.arraycopy(all, all.length - keep, held, 0, keep);
        byte[] result = new byte[all.length - keep];
        System.arraycopy(all, 0, result, 0, result.length);
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
