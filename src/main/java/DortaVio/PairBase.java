package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The engine of a symmetric block cipher component, over the JDK (javax.crypto): the algorithm
 * (given by its id), key, IV and nonce, block mode, padding, and the encrypting and decrypting of
 * byte arrays, text and wrapped streams.
 * <p>
 * Modes: 0 CBC, 1 ECB, 2 OFB, 3 CFB, 4 CTS, 5 8-bit OFB, 6 GCM (128-bit blocks only), 7 8-bit CFB.
 * Paddings (CBC and ECB): 0 PKCS7, 1 zeros, 2 none, 3 ANSI X.923, 4 ISO 10126.
 * <p>
 * An operation (encrypting or decrypting) is open from its first call until the call that gives
 * the last data; the padding is applied (or removed) then.
 */
class PairBase
{
    /** AES. */
    public static final int ALGORITHM_AES = 0;
    /** Single DES. */
    public static final int ALGORITHM_DES = 3;
    /** Triple DES (EDE), with a three-key (192-bit) or two-key (128-bit) key. */
    public static final int ALGORITHM_3DES = 8;
    /** Rijndael with its 128-bit block, the AES block. */
    public static final int ALGORITHM_RIJNDAEL = 10;

    public static final int MODE_GCM = 6;

    private static final int PADDING_PKCS7 = 0;
    private static final int PADDING_ZEROS = 1;
    private static final int PADDING_NONE = 2;
    private static final int PADDING_ANSIX923 = 3;
    private static final int PADDING_ISO10126 = 4;

    private static final byte[] EMPTY = new byte[0];

    /** While true (setting the defaults), the setters do not check the state of the engine. */
    public boolean initializing;

    private final int algorithm;
    private final Object lock;

    private int mode;
    private int padding;
    private int keySize;
    private int tagBits = 128;
    private boolean authenticated;
    private boolean enabled;
    private boolean chained;
    private byte[] key = EMPTY;
    private byte[] iv = EMPTY;
    private byte[] nonce = EMPTY;
    private byte[] tag = EMPTY;

    private InputStream input;
    private OutputStream output;

    // the open operation
    private Cipher cipher;
    private boolean encrypting;
    private long count;
    private byte[] held = EMPTY;
    private byte[] tail = EMPTY;
    private byte[] chainBlock = EMPTY;

    /**
     * @param component the component the engine works for (its events), or null
     * @param owner the object the operations synchronize on, or null
     * @param algorithm the algorithm id (ALGORITHM_ constants)
     */
    public PairBase(Object component, Object owner, int algorithm)
    {
        if (algorithm != ALGORITHM_AES && algorithm != ALGORITHM_DES && algorithm != ALGORITHM_3DES
            && algorithm != ALGORITHM_RIJNDAEL)
            throw new CipherException(101, "Unsupported algorithm: " + algorithm + ".");
        this.algorithm = algorithm;
        this.lock = owner == null ? new Object() : owner;
    }

    // ------------------------------------------------------------ properties

    /** The charset of the text that is turned into bytes (keys, IVs and text to encrypt). */
    public String charset()
    {
        return "UTF-8";
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int value)
    {
        checkIdle();
        if (value < 0 || value > 7)
            throw new CipherException(102, "Invalid mode: " + value + ".");
        if (value == MODE_GCM && blockSize() != 16)
            throw new CipherException(102, "GCM needs a cipher with a 128-bit block.");
        mode = value;
    }

    public int getPadding()
    {
        return padding;
    }

    public void setPaddingMode(int value)
    {
        checkIdle();
        if (value < PADDING_PKCS7 || value > PADDING_ISO10126)
            throw new CipherException(102, "Invalid padding: " + value + ".");
        padding = value;
    }

    /** The key size in bits; 0 (the default) takes the size of the key that is set. */
    public void setKeySize(int bits)
    {
        checkIdle();
        if (bits < 0 || bits % 8 != 0)
            throw new CipherException(102, "Invalid key size: " + bits + ".");
        keySize = bits;
    }

    /** Sets the key size in bits (see {@link #setKeySize}); its Triple DES subclass gives 192. */
    public void setFlags(int bits)
    {
        setKeySize(bits);
    }

    /** The size in bits of the GCM authentication tag. */
    public void setTagBits(int bits)
    {
        checkIdle();
        if (bits < 32 || bits > 128 || bits % 8 != 0)
            throw new CipherException(102, "Invalid tag size: " + bits + ".");
        tagBits = bits;
    }

    /** When true, the GCM tag is appended to the encrypted output; else it is only given by getTag. */
    public void setAuthenticated(boolean value)
    {
        checkIdle();
        authenticated = value;
    }

    public byte[] getKey()
    {
        return key.clone();
    }

    public void setKey(byte[] value)
    {
        checkIdle();
        key = value == null ? EMPTY : value;
    }

    /** The key as hexadecimal text. */
    public String getTextKey()
    {
        return StringUtils.toHex(key);
    }

    public void setTextKey(String value)
    {
        setKey(fromHex(value));
    }

    public byte[] getIv()
    {
        return iv.clone();
    }

    public void setIv(byte[] value)
    {
        checkIdle();
        iv = value == null ? EMPTY : value;
    }

    /** The IV as hexadecimal text. */
    public String getTextIv()
    {
        return StringUtils.toHex(iv);
    }

    /** Sets the IV from hexadecimal text. */
    public void setTextValue(String value)
    {
        setIv(fromHex(value));
    }

    /** The nonce of GCM; when empty, GCM takes the IV. */
    public byte[] getNonce()
    {
        return nonce.clone();
    }

    public void setNonce(byte[] value)
    {
        checkIdle();
        nonce = value == null ? EMPTY : value;
    }

    /** The nonce as hexadecimal text. */
    public String getTextValue()
    {
        return StringUtils.toHex(nonce);
    }

    /** Sets the nonce from hexadecimal text. */
    public void setTextNonce(String value)
    {
        setNonce(fromHex(value));
    }

    /** The GCM authentication tag of the last finished encryption. */
    public byte[] getTag()
    {
        return tag.clone();
    }

    /** Whether the text and stream operations encrypt (true) or decrypt (false). */
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean value)
    {
        checkIdle();
        enabled = value;
    }

    /**
     * Whether each operation continues the chain of the one before: the last cipher block of a
     * finished CBC or CFB operation becomes the IV of the next.
     */
    public boolean isChained()
    {
        return chained;
    }

    public void setChained(boolean value)
    {
        checkIdle();
        chained = value;
        chainBlock = EMPTY;
    }

    /** Opens an operation in the direction of {@link #isEnabled}, or (false) drops the open one. */
    public void setOpen(boolean value)
    {
        synchronized (lock)
        {
            if (!value)
                abort();
            else if (cipher == null)
                start(enabled);
        }
    }

    // ------------------------------------------------------------ operations

    /**
     * Encrypts data, continuing the open encryption or starting one.
     *
     * @param last true when this is the last data of the operation: the padding is added and the
     *             operation ends
     */
    public byte[] encrypt(byte[] data, boolean last)
    {
        synchronized (lock)
        {
            if (cipher == null || !encrypting)
            {
                abort();
                start(true);
            }
            return emit(run(data == null ? EMPTY : data, last));
        }
    }

    /** Encrypts data (see {@link #encrypt}). */
    public byte[] process(byte[] data, boolean last)
    {
        return encrypt(data, last);
    }

    /**
     * Decrypts data, continuing the open decryption or starting one.
     *
     * @param last true when this is the last data of the operation: the padding is removed and the
     *             operation ends
     */
    public byte[] decrypt(byte[] data, boolean last)
    {
        synchronized (lock)
        {
            if (cipher == null || encrypting)
            {
                abort();
                start(false);
            }
            return emit(run(data == null ? EMPTY : data, last));
        }
    }

    /**
     * Encrypts text to hexadecimal text when {@link #isEnabled}, else decrypts hexadecimal text to
     * text; a whole operation of its own.
     */
    public String convertText(String value)
    {
        synchronized (lock)
        {
            OutputStream sink = output;
            output = null;
            try
            {
                if (enabled)
                    return StringUtils.toHex(encrypt(toBytes(value), true));
                return new String(decrypt(fromHex(value), true), charset());
            }
            catch (UnsupportedEncodingException e)
            {
                throw new CipherException(e);
            }
            finally
            {
                output = sink;
            }
        }
    }

    /** Ends the open operation, writing its last output to the wrapped output stream, and flushes that. */
    public void flush()
    {
        synchronized (lock)
        {
            if (cipher != null)
            {
                if (output == null)
                    throw new CipherException(103, "No output stream to write the last block to.");
                emit(run(EMPTY, true));
            }
            if (output != null)
            {
                try
                {
                    output.flush();
                }
                catch (IOException e)
                {
                    throw new CipherException(e);
                }
            }
        }
    }

    /**
     * Reads the whole wrapped input stream, encrypts it (when {@link #isEnabled}) or decrypts it,
     * and writes the result to the wrapped output stream.
     */
    public void finish()
    {
        synchronized (lock)
        {
            if (input == null)
                throw new CipherException(103, "No input stream is wrapped.");
            if (output == null)
                throw new CipherException(103, "No output stream is wrapped.");
            abort();
            start(enabled);
            byte[] chunk = new byte[8192];
            try
            {
                int n;
                while ((n = input.read(chunk)) > 0)
                    emit(run(StringUtils.copyRange(chunk, 0, n), false));
                emit(run(EMPTY, true));
                output.flush();
            }
            catch (IOException e)
            {
                abort();
                throw new CipherException(e);
            }
        }
    }

    /** The stream {@link #finish} reads. */
    public void wrap(InputStream source)
    {
        input = source;
    }

    /** The stream the output goes to; while it is set, encrypt and decrypt return empty arrays. */
    public void wrap(OutputStream sink)
    {
        output = sink;
    }

    /** Drops the open operation, the tag and the chain. */
    public void reset()
    {
        synchronized (lock)
        {
            abort();
            tag = EMPTY;
            chainBlock = EMPTY;
        }
    }

    /** Drops the open operation and the streams, and clears the key material. */
    public void release()
    {
        synchronized (lock)
        {
            reset();
            java.util.Arrays.fill(key, (byte) 0);
            java.util.Arrays.fill(iv, (byte) 0);
            java.util.Arrays.fill(nonce, (byte) 0);
            key = EMPTY;
            iv = EMPTY;
            nonce = EMPTY;
            input = null;
            output = null;
        }
    }

    // ------------------------------------------------------------ internals

    private void checkIdle()
    {
        if (!initializing && cipher != null)
            throw new CipherException(104, "The property can't be changed while an operation is open.");
    }

    private int blockSize()
    {
        return algorithm == ALGORITHM_DES || algorithm == ALGORITHM_3DES ? 8 : 16;
    }

    private boolean padded()
    {
        return (mode == 0 || mode == 1) && padding != PADDING_NONE;
    }

    private byte[] emit(byte[] out)
    {
        if (output == null)
            return out;
        try
        {
            output.write(out);
        }
        catch (IOException e)
        {
            throw new CipherException(e);
        }
        return EMPTY;
    }

    private void abort()
    {
        cipher = null;
        count = 0;
        held = EMPTY;
    }

    private void start(boolean encrypt)
    {
        String name;
        byte[] k = key;
        switch (algorithm)
        {
            case ALGORITHM_DES:
                name = "DES";
                k = sized(8);
                break;
            case ALGORITHM_3DES:
                name = "DESede";
                k = tripleDesKey();
                break;
            default:
                name = "AES";
                k = sized(0);
                if (k.length != 16 && k.length != 24 && k.length != 32)
                    throw new CipherException(105, "Invalid key length: " + k.length * 8 + " bits.");
                break;
        }
        String[] modes = { "CBC", "ECB", "OFB", "CFB", "CTS", "OFB8", "GCM", "CFB8" };
        try
        {
            Cipher c = Cipher.getInstance(name + "/" + modes[mode] + "/NoPadding");
            SecretKeySpec spec = new SecretKeySpec(k, name);
            int direction = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (mode == 1)
                c.init(direction, spec);
            else if (mode == MODE_GCM)
            {
                byte[] n = nonce.length > 0 ? nonce : iv;
                if (n.length == 0)
                    throw new CipherException(106, "GCM needs a nonce or an IV.");
                c.init(direction, spec, new GCMParameterSpec(tagBits, n));
            }
            else
            {
                byte[] v = chained && chainBlock.length == blockSize() ? chainBlock : iv;
                if (v.length < blockSize())
                    throw new CipherException(106, "The IV must be " + blockSize() + " bytes long.");
                c.init(direction, spec, new IvParameterSpec(v, 0, blockSize()));
            }
            cipher = c;
            encrypting = encrypt;
            count = 0;
            held = EMPTY;
            tail = EMPTY;
        }
        catch (CipherException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CipherException(e);
        }
    }

    // the key cut to the key size (or to the given size, when fixed)
    private byte[] sized(int fixed)
    {
        int bytes = fixed > 0 ? fixed : keySize / 8;
        if (bytes == 0)
            return key;
        if (key.length < bytes)
            throw new CipherException(105, "The key must be " + bytes * 8 + " bits long.");
        return StringUtils.copyRange(key, 0, bytes);
    }

    private byte[] tripleDesKey()
    {
        int bytes = keySize > 0 ? keySize / 8 : key.length;
        if (bytes == 16 && key.length >= 16)
        {
            // two-key Triple DES: K1 K2 K1
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            return k;
        }
        if (bytes != 24 || key.length < 24)
            throw new CipherException(105, "The Triple DES key must be 128 or 192 bits long.");
        return StringUtils.copyRange(key, 0, 24);
    }

    private byte[] run(byte[] data, boolean last)
    {
        try
        {
            byte[] out;
            if (!last)
            {
                out = cipher.update(data);
                count += data.length;
                out = out == null ? EMPTY : out;
                track(encrypting ? out : data);
                return encrypting ? out : holdBack(out);
            }
            if (encrypting)
            {
                byte[] pad = padded() ? padding(count + data.length) : EMPTY;
                out = cipher.doFinal(concat(data, pad));
                if (mode == MODE_GCM)
                {
                    int t = tagBits / 8;
                    tag = StringUtils.copyRange(out, out.length - t, t);
                    if (!authenticated)
                        out = StringUtils.copyRange(out, 0, out.length - t);
                }
                keepChain(out);
                cipher = null;
                return out;
            }
            byte[] plain = concat(held, orEmpty(cipher.doFinal(data)));
            keepChain(data);
            cipher = null;
            held = EMPTY;
            return padded() ? unpad(plain) : plain;
        }
        catch (CipherException e)
        {
            abort();
            throw e;
        }
        catch (Exception e)
        {
            abort();
            throw new CipherException(e);
        }
    }

    // decrypting with padding: the last block stays back until the end of the operation
    private byte[] holdBack(byte[] out)
    {
        if (!padded() || out.length == 0)
            return out;
        byte[] all = concat(held, out);
        int keep = Math.min(blockSize(), all.length);
        held = StringUtils.copyRange(all, all.length - keep, keep);
        return StringUtils.copyRange(all, 0, all.length - keep);
    }

    private void keepChain(byte[] cipherText)
    {
        int b = blockSize();
        track(cipherText);
        if (chained && (mode == 0 || mode == 3) && tail.length >= b)
            chainBlock = tail;
    }

    // the last cipher block of the open operation so far
    private void track(byte[] cipherText)
    {
        if (cipherText.length == 0)
            return;
        byte[] all = concat(tail, cipherText);
        int keep = Math.min(blockSize(), all.length);
        tail = StringUtils.copyRange(all, all.length - keep, keep);
    }

    private byte[] padding(long total)
    {
        int b = blockSize();
        int n = b - (int) (total % b);
        byte[] pad;
        switch (padding)
        {
            case PADDING_ZEROS:
                return n == b ? EMPTY : new byte[n];
            case PADDING_ANSIX923:
                pad = new byte[n];
                break;
            case PADDING_ISO10126:
                pad = Base64Codec.randomBytes(n);
                break;
            default:
                pad = new byte[n];
                java.util.Arrays.fill(pad, (byte) n);
                break;
        }
        pad[n - 1] = (byte) n;
        return pad;
    }

    private byte[] unpad(byte[] plain)
    {
        int end = plain.length;
        if (padding == PADDING_ZEROS)
        {
            while (end > 0 && end > plain.length - blockSize() && plain[end - 1] == 0)
                end--;
            return StringUtils.copyRange(plain, 0, end);
        }
        int n = end == 0 ? 0 : plain[end - 1] & 0xff;
        if (n < 1 || n > blockSize() || n > end)
            throw new CipherException(107, "Invalid padding. This may be an indication that the key is incorrect.");
        if (padding == PADDING_PKCS7)
        {
            for (int i = end - n; i < end; i++)
                if ((plain[i] & 0xff) != n)
                    throw new CipherException(107, "Invalid padding. This may be an indication that the key is incorrect.");
        }
        return StringUtils.copyRange(plain, 0, end - n);
    }

    private byte[] toBytes(String value)
    {
        return StringUtils.getBytes(value == null ? "" : value, charset());
    }

    private static byte[] fromHex(String value)
    {
        if (value == null)
            return EMPTY;
        String s = value.replaceAll("\\s", "");
        if (s.length() % 2 != 0)
            throw new CipherException(108, "Invalid hexadecimal text.");
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++)
        {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                throw new CipherException(108, "Invalid hexadecimal text.");
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    private static byte[] orEmpty(byte[] data)
    {
        return data == null ? EMPTY : data;
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        if (a.length == 0)
            return b;
        if (b.length == 0)
            return a;
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
