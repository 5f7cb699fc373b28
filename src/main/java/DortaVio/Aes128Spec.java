/*
 * Describes a cipher set up for a 128-bit key and a 64-bit IV and block, through one key spec
 * entry, one IV spec entry and the bit fields. The create methods pass key, IV and these fields to
 * Aes128Encryptor or Aes128Decryptor. The generate methods fill the key or IV with random bytes
 * through the base setters.
 */
package DortaVio;

public class Aes128Spec extends CipherBase3 {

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
    public Cipher2 createEncryptor(byte[] key, byte[] iv) throws CryptoException2 {
        return new Aes128Encryptor(key, iv, effectiveKeyBits, effectiveIvBits, blockBits);
    }

    @Override
    public Cipher2 createDecryptor(byte[] key, byte[] iv) throws CryptoException2 {
        return new Aes128Decryptor(key, iv, effectiveKeyBits, effectiveIvBits, blockBits);
    }

    @Override
    public void generateKey() throws CryptoException2 {
        // keyBits / 8 asks for 16 random bytes; generateIv asks for 64 / 8 = 8.
        this.setKey(DigestUtil.randomBytes(this.keyBits / 8));
    }

    @Override
    public void generateIv() throws CryptoException2 {
        this.setIv(DigestUtil.randomBytes(this.ivBits / 8));
    }

    @Override
    public void setKey(byte[] key) throws CryptoException2 {
        // Delegates unchanged to the base setter.
        super.setKey(key);
    }
}
