/*
 * Passes the algorithm name MD5 to DigestHash, with or without initial bytes.
 */
package DortaVio;

public class Md5Hash extends DigestHash {

    public Md5Hash() throws CryptoException2 {
        this(null);
    }

    public Md5Hash(byte[] bytes) throws CryptoException2 {
        super("MD5", bytes);
    }

}
