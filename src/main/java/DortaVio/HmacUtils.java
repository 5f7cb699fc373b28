/*
 * Computes an HMAC with a caller-supplied MessageDigest. normalizeKey turns any key into exactly
 * one digest block. hmac then hashes the inner-padded key with the message, and hashes the
 * outer-padded key with that result.
 */
package DortaVio;

import java.security.MessageDigest;

class HmacUtils {

    /**
     * The key must already be normalized: key[0] through key[blockSize - 1] are read, so a shorter
     * key throws ArrayIndexOutOfBoundsException. Each digest() call resets the digest, so one
     * instance serves both passes.
     */
    static byte[] hmac(final MessageDigest digest, final byte[] key, final byte[] message) {
        final int blockSize = getBlockSize(digest);

        final byte[] ipad = new byte[blockSize];

        for (int x = 0; x < blockSize; x++) {
            ipad[x] = (byte) (key[x] ^ 0x36);
        }

        final byte[] opad = new byte[blockSize];

        for (int x = 0; x < blockSize; x++) {
            opad[x] = (byte) (key[x] ^ 0x5c);
        }

        final byte[] temp1 = new byte[blockSize + message.length];

        System.arraycopy(ipad, 0, temp1, 0, blockSize);

        System.arraycopy(message, 0, temp1, blockSize, message.length);

        final byte[] y = digest.digest(temp1);

        final byte[] temp2 = new byte[blockSize + y.length];

        System.arraycopy(opad, 0, temp2, 0, blockSize);

        System.arraycopy(y, 0, temp2, blockSize, y.length);

        return digest.digest(temp2);
    }

    static byte[] normalizeKey(final MessageDigest digest, byte[] key) throws CipherStateException {
        final int blockSize = getBlockSize(digest);

        // With SHA-256, a 100-byte key is first hashed to 32 bytes and then zero-padded to 64. A
        // 20-byte key is padded directly.
        if (key.length > blockSize) {
            key = digest.digest(key);
        }

        final byte[] result = new byte[blockSize];

        System.arraycopy(key, 0, result, 0, Math.min(blockSize, key.length));

        return result;
    }

    static int getBlockSize(final MessageDigest digest) {
        final String algorithm = digest.getAlgorithm().toUpperCase();

        if (algorithm.equals("MD5")) {
            return 64;
        }

        if (algorithm.equals("SHA1")) {
            return 64;
        }

        if (algorithm.equals("SHA-256")) {
            return 64;
        }

        if (algorithm.equals("SHA-512") || algorithm.equals("SHA-384")) {
            return 128;
        }

        return 64;
    }

}
