package DortaVio;

import javax.crypto.spec.SecretKeySpec;

/**
 * ChaCha20-Poly1305, the AEAD cipher of algorithm id 1, over the JCE "ChaCha20-Poly1305" transformation
 * (Java 11 and later). Keys are 256 bits, nonces 96 bits and tags 128 bits.
 */
class SecondaryAeadCipher extends AeadBase
{
    SecondaryAeadCipher()
    {
        legalKeySizes = new CipherSpec[] { new CipherSpec(256, 256, 8) };
        legalIVSizes = new CipherSpec[] { new CipherSpec(96, 96, 8) };
        keySpecs = new CipherSpec[] { new CipherSpec(128, 128, 8) };
        keySize = 256;
        blockSize = 512;
        ivSize = 96;
        try
        {
            setTagLength(128);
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
        return new PrimaryAeadCipher.JceTransform("ChaCha20-Poly1305", new SecretKeySpec(key, "ChaCha20"), nonce, aad,
                null, 128, true);
    }

    @Override
    public AeadCipher3 buildAadCipher(byte[] key, byte[] nonce, byte[] aad, byte[] tag) throws CryptoException2
    {
        return new PrimaryAeadCipher.JceTransform("ChaCha20-Poly1305", new SecretKeySpec(key, "ChaCha20"), nonce, aad,
                tag, 128, false);
    }
}
