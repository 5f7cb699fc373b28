package DortaVio;

public class Aes128Spec extends AbstractStreamHandler {

    public Aes128Spec() {
        super();

        this.keySpecs = new CipherSpec[]{new CipherSpec(128, 128, 0)};
        this.ivSpecs = new CipherSpec[]{new CipherSpec(64, 64, 0)};

        this.ivBits = 64;
        this.blockBits = 64;
        this.keyBits = 128;
        this.effectiveKeyBits = 1;
        this.effectiveIvBits = 1;
    }

    @Override
    public Transform createEncryptor(byte[] key, byte[] iv) throws CryptoException3 {
        return new Aes128Encryptor(key, iv, effectiveKeyBits, effectiveIvBits, blockBits);
    }

    @Override
    public Transform createDecryptor(byte[] key, byte[] iv) throws CryptoException3 {
        return new Aes128Decryptor(key, iv, effectiveKeyBits, effectiveIvBits, blockBits);
    }

    @Override
    public void generateKey() throws CryptoException3 {
        this.setKey(DigestUtil.randomBytes(this.keyBits / 8));
    }

    @Override
    public void generateIv() throws CryptoException3 {
        this.setIv(DigestUtil.randomBytes(this.ivBits / 8));
    }

    @Override
    public void setKey(byte[] key) throws CryptoException3 {
        super.setKey(key);
    }
}
