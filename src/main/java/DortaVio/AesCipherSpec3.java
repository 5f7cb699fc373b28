package DortaVio;

public class AesCipherSpec3 extends CipherBase3 {

    public AesCipherSpec3() {
        keySpecs = new CipherSpec[] { new CipherSpec(128, 256, 8)};
        blockSpecs = new CipherSpec[] { new CipherSpec(128, 128, 0)};
        ivSize = 128;
        blockSize = 128;
        keySize = 256;
        cipherMode = 1;
        paddingMode = 1;
    }

    @Override
    public Cipher2 newEncryptor(byte[] pKey, byte[] pVector) throws CryptoException2 {
        return new AesEncryptor(pKey, pVector, cipherMode, paddingMode, blockSize);
    }

    @Override
    public Cipher2 newDecryptor(byte[] pKey, byte[] pVector) throws CryptoException2 {
        return new AesDecryptor(pKey, pVector, cipherMode, paddingMode, blockSize);
    }

    @Override
    public void initEncryptionKey() throws CryptoException2 {
        setKey(Base64Codec2.generateBytes(keySize / 8));
    }

    @Override
    public void initDecryptionKey() throws CryptoException2 {
        setIv(Base64Codec2.generateBytes(ivSize / 8));
    }

    @Override
    public void setKey(byte[] pKey) throws CryptoException2 {
        super.setKey(pKey);
    }
}
