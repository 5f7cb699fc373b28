package DortaVio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes a message digest (md5, sha1, sha-224, sha-256, sha-384, sha-512) of data fed
 * in pieces.
 */
class MessageHasher {

    private final String algorithm;
    private MessageDigest digest;

    MessageHasher(String name) throws NoSuchAlgorithmException {
        String n = name.toUpperCase().replace("-", "");
        algorithm = n.startsWith("SHA") && n.length() > 3 ? "SHA-" + n.substring(3) : n;
        digest = MessageDigest.getInstance(algorithm);
    }

    /** Starts a new digest. */
    void init() {
        digest.reset();
    }

    void update(byte[] data) {
        digest.update(data);
    }

    void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /** Ends the digest and returns it. */
    byte[] digest() {
        return digest.digest();
    }

    String getAlgorithm() {
        return algorithm;
    }
}
