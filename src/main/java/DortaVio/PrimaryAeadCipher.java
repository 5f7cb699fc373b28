package DortaVio;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM, the AEAD cipher of algorithm id 0, over the JCE "AES/GCM/NoPadding" transformation.
 * The tag is detached: the encryptor gives it by getTag, the decryptor takes it when created or by setTag.
 */
class PrimaryAeadCipher extends AeadBase
{
    /** JCA provider of the cipher (null: the first that has it). */
    private final String provider;

    PrimaryAeadCipher()
    {
        this(null);
    }

    /** AES-GCM of the given JCA provider. */
    PrimaryAeadCipher(String provider)
    {
        this.provider = provider;
        legalKeySizes = new CipherSpec[] { new CipherSpec(128, 256, 64) };
        legalIVSizes = new CipherSpec[] { new CipherSpec(96, 128, 32) };
        keySpecs = new CipherSpec[] { new CipherSpec(96, 128, 8) };
        keySize = 256;
        blockSize = 128;
        ivSize = 96;
        try
        {
            setTagLength(96);
        }
        catch (CryptoException2 e)
        {
        }
    }

    @Override
    public void generateKey() throws CryptoException2
    {
        setKey(Base64Codec2.randomBytes(keySize / 8));
    }

    @Override
    public void generateIV() throws CryptoException2
    {
        setIv(Base64Codec2.randomBytes(12));
    }

    @Override
    public Cipher2 createCipher(byte[] key, byte[] iv) throws CryptoException2
    {
        return initCipherWith(key, iv);
    }

    @Override
    public Cipher2 createBlockStream(byte[] key, byte[] iv) throws CryptoException2
    {
        return initAadCipherWith(key, iv);
    }

    @Override
    public AeadCipher3 buildCipher(byte[] key, byte[] nonce, byte[] aad) throws CryptoException2
    {
        return new JceTransform("AES/GCM/NoPadding", new SecretKeySpec(key, "AES"), nonce, aad, null, getTagLength(), true,
            provider);
    }

    @Override
    public AeadCipher3 buildAadCipher(byte[] key, byte[] nonce, byte[] aad, byte[] tag) throws CryptoException2
    {
        return new JceTransform("AES/GCM/NoPadding", new SecretKeySpec(key, "AES"), nonce, aad, tag, getTagLength(), false,
            provider);
    }

    /**
     * An AEAD transform over a JCE cipher, with a detached tag.
     */
    static class JceTransform implements AeadCipher3
    {
        private final Cipher cipher;
        private final boolean encrypt;
        private final int tagBytes;
        private byte[] tag;

        JceTransform(String transformation, SecretKeySpec key, byte[] nonce, byte[] aad, byte[] tag, int tagBits,
                boolean encrypt) throws CryptoException2
        {
            this(transformation, key, nonce, aad, tag, tagBits, encrypt, null);
        }

        JceTransform(String transformation, SecretKeySpec key, byte[] nonce, byte[] aad, byte[] tag, int tagBits,
                boolean encrypt, String provider) throws CryptoException2
        {
            this.encrypt = encrypt;
            this.tagBytes = tagBits / 8;
            this.tag = tag == null ? null : tag.clone();
            try
            {
                cipher = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
                int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
                if (transformation.startsWith("AES"))
                    cipher.init(mode, key, new GCMParameterSpec(tagBits, nonce));
                else
                    cipher.init(mode, key, new IvParameterSpec(nonce));
                if (aad != null && aad.length > 0)
                    cipher.updateAAD(aad);
            }
            catch (Exception e)
            {
                throw new CryptoException2(e.getMessage());
            }
        }

        public byte[] update(byte[] input, int offset, int length) throws Exception
        {
            byte[] out = cipher.update(input, offset, length);
            return out == null ? new byte[0] : out;
        }

        public byte[] doFinal(byte[] input, int offset, int length) throws Exception
        {
            if (encrypt)
            {
                byte[] out = cipher.doFinal(input, offset, length);
                // the JCE appends the tag to the cipher text
                tag = new byte[tagBytes];
                System.arraycopy(out, out.length - tagBytes, tag, 0, tagBytes);
                byte[] result = new byte[out.length - tagBytes];
                System.arraycopy(out, 0, result, 0, result.length);
                return result;
            }

            if (tag == null || tag.length == 0)
                throw new AeadTagException("Tag must be specified.");
            if (tag.length != tagBytes)
                throw new AeadTagException(2001, "Failed to decrypt: invalid cipher/tag.");
            byte[] head = cipher.update(input, offset, length);
            byte[] rest;
            try
            {
                rest = cipher.doFinal(tag);
            }
            catch (AEADBadTagException e)
            {
                throw new AeadTagException(2001, "Failed to decrypt: invalid cipher/tag.");
            }
            if (head == null || head.length == 0)
                return rest;
            byte[] result = new byte[head.length + rest.length];
            System.arraycopy(head, 0, result, 0, head.length);
            System.arraycopy(rest, 0, result, head.length, rest.length);
            return result;
        }

        public byte[] getTag()
        {
            return tag == null ? null : tag.clone();
        }

        public void setTag(byte[] tag)
        {
            if (encrypt)
                throw new CipherStateException("Encrypt cannot set tag.");
            this.tag = tag.clone();
        }
    }
}
