package DortaVio;

/**
 * Base of the block cipher algorithms: the key, the initialization vector, their legal sizes, and
 * the encrypting and decrypting transforms. effectiveKeyBits holds the cipher mode (1 CBC, 2 ECB,
 * 3 OFB, 4 CFB, 5 CTS) and effectiveIvBits the padding (1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923,
 * 5 ISO 10126).
 */
public abstract class CipherBase3 extends SymmetricAlgorithm {

    protected byte[] key = null;
    protected byte[] iv = null;

    protected CipherSpec[] keySpecs = null;
    protected CipherSpec[] ivSpecs = null;

    // sizes in bits
    protected int keyBits = 0;
    protected int ivBits = 0;
    protected int blockBits = 0;

    protected int effectiveKeyBits = 1;
    protected int effectiveIvBits = 1;

    public byte[] getKey() throws CryptoException2 {
        if (key == null) {
            generateKey();
        }
        return key.clone();
    }

    /** Sets the key if its length is legal. */
    public void setKey(byte[] value) throws CryptoException2 {
        if (keySpecs != null && !Base64Codec2.isSupported(keySpecs, value.length * 8)) {
            Base64Codec2.reportUnsupported(keySpecs);
        }
        key = value.clone();
        keyBits = value.length * 8;
    }

    public byte[] getIv() throws CryptoException2 {
        if (iv == null) {
            generateIv();
        }
        return iv.clone();
    }

    public void setIv(byte[] value) throws CryptoException2 {
        if (value.length * 8 != blockBits) {
            throw new CryptoException2("The initialization vector must be " + blockBits / 8 + " bytes long.");
        }
        iv = value.clone();
    }

    public abstract void generateKey() throws CryptoException2;

    public abstract void generateIv() throws CryptoException2;

    public abstract Cipher2 createEncryptor(byte[] key, byte[] iv) throws CryptoException2;

    public abstract Cipher2 createDecryptor(byte[] key, byte[] iv) throws CryptoException2;

    /** Creates the encrypting transform with the current key and IV, generating those not set. */
    public Cipher2 createEncryptor() throws CryptoException2 {
        return createEncryptor(getKey(), getIv());
    }

    /** Creates the decrypting transform with the current key and IV. */
    public Cipher2 createDecryptor() throws CryptoException2 {
        return createDecryptor(getKey(), getIv());
    }
}
