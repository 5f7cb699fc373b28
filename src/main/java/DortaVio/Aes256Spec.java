/*
 * Describes a cipher set up for a 256-bit key and a 128-bit IV and block, through one key spec
 * entry and one IV spec entry. Encryptor and decryptor creation hand the key, IV and bit fields to
 * Aes256Encryptor or Aes256Decryptor.
 */
package DortaVio;

public class Aes256Spec extends CipherBase3 {

    public Aes256Spec() {
        super();

        this.keySpecs = new CipherSpec[]{new CipherSpec(128, 256, 64)};
        this.ivSpecs = new CipherSpec[]{new CipherSpec(128, 128, 0)};

        this.ivBits = 128;
        this.blockBits = 128;
        this.keyBits = 256;
        this.effectiveKeyBits = 1;
        this.effectiveIvBits = 1;
    }

    @Override
    public void generateKey() throws CryptoException2 {
        // Asks for 256 / 8 = 32 random bytes; generateIv asks for 128 / 8 = 16.
        this.setKey(Base64Codec2.randomBytes(this.keyBits / 8));
    }

    @Override
    public void generateIv() throws CryptoException2 {
        this.setIv(Base64Codec2.randomBytes(this.ivBits / 8));
    }

    @Override
    public Cipher2 createEncryptor(byte[] key, byte[] iv) throws CryptoException2 {
        return new Aes256Encryptor(key, iv, effectiveKeyBits, effectiveIvBits, blockBits);
    }

    @Override
    public Cipher2 createDecryptor(byte[] key, byte[] iv) throws CryptoException2 {
        return new Aes256Decryptor(key, iv, effectiveKeyBits, effectiveIvBits, blockBits);
    }
}
