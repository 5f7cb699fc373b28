/*
 * Describes a symmetric cipher whose key is fixed at 128 bits and block at 64 bits, and passes the
 * base class's mode, algorithm and feedback size to BlockEncryptor or BlockDecryptor. Random keys
 * and IVs come from Base64Codec.generateBytes, sized from those bit counts, and are stored through
 * setKey and setIv.
 */
package DortaVio;

/**
 * Cipher specification with a key size of 128 bits and a block size of 64 bits.
 */

public class  AesCipherSpec2 extends SymmetricCipherSpec {

    public AesCipherSpec2() {
        // Each range has its minimum equal to its maximum, so only one key size and one block size
        // are legal.
        legalKeySizes = new SizeRange[] { new SizeRange(128, 128, 0) };
        legalBlockSizes = new SizeRange[] { new SizeRange(64, 64, 0) };
        blockSize = 64;
        feedbackSize = 64;
        keySize = 128;
        cipherMode = 1;
        algorithm = 1;
    }
      
    /* (non-Javadoc)
     * @see SymmetricCipherSpec#createEncryptor(byte[], byte[])
     */
    @Override
    public CryptoTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException4 {
        // The fields are read at each call, not captured in the constructor.
        return new BlockEncryptor(key, iv, cipherMode, algorithm, feedbackSize);
    }

    /* (non-Javadoc)
     * @see SymmetricCipherSpec#createDecryptor(byte[], byte[])
     */
    @Override
    public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException4 {
        return new BlockDecryptor(key, iv, cipherMode, algorithm, feedbackSize);
    }
        
    /* (non-Javadoc)
     * @see SymmetricCipherSpec#generateKey()
     */
    @Override
    public void generateKey() throws CryptoException4 {
        // 128 / 8 gives 16 random bytes.
        byte[] key= Base64Codec.generateBytes(keySize / 8);
        setKey(key);
    }   
            
    /* (non-Javadoc)
     * @see SymmetricCipherSpec#generateIv()
     */
    @Override
    public void generateIv() throws CryptoException4 {
        // 64 / 8 gives 8 bytes, one block.
        byte[] iv= Base64Codec.generateBytes(blockSize / 8);
        setIv(iv);
    }

    /* (non-Javadoc)
     * @see SymmetricCipherSpec#setKey(byte[])
     */
    @Override
    public void setKey(byte[] key) throws CryptoException4 {
        super.setKey(key);
    }
}
