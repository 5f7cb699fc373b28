/*
 * Holds the size settings for a cipher with a 256-bit key, a 128-bit block and a 128-bit vector,
 * and builds encryptor and decryptor objects from them. The constructor fills the inherited
 * fields, the two factory methods pass them unchanged to the new cipher objects, and generateKey
 * and generateIv size their byte arrays from keyBits and ivBits.
 */
package DortaVio;

public class AesCipherSpec3 extends CipherBase3 {

    public AesCipherSpec3() {
        keySpecs = new CipherSpec[] { new CipherSpec(128, 256, 8)};
        ivSpecs = new CipherSpec[] { new CipherSpec(128, 128, 0)};
        ivBits = 128;
        blockBits = 128;
        keyBits = 256;
        effectiveKeyBits = 1;
        effectiveIvBits = 1;
    }

    @Override
    public Cipher2 createEncryptor(byte[] pKey, byte[] pVector) throws CryptoException2 {
        return new Aes256Encryptor(pKey, pVector, effectiveKeyBits, effectiveIvBits, blockBits);
    }

    @Override
    public Cipher2 createDecryptor(byte[] pKey, byte[] pVector) throws CryptoException2 {
        return new Aes256Decryptor(pKey, pVector, effectiveKeyBits, effectiveIvBits, blockBits);
    }

    @Override
    public void generateKey() throws CryptoException2 {
        // keyBits of 256 divided by 8 asks for 32 bytes; ivBits of 128 gives 16 bytes in
        // generateIv.
        setKey(Base64Codec2.generateBytes(keyBits / 8));
    }

    @Override
    public void generateIv() throws CryptoException2 {
        setIv(Base64Codec2.generateBytes(ivBits / 8));
    }

    @Override
    public void setKey(byte[] pKey) throws CryptoException2 {
        super.setKey(pKey);
    }
}
