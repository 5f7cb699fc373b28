package DortaVio;

import java.security.MessageDigest;

/**
 * Implements the HMAC algorithm as defined in RFC 2104. HMAC can be used with any message digest
 * algorithm such as MD5 or SHA. Key should not be longer than the block size of the message digest
 * algorithm (SHA supports block size of 64 bytes).
 */
class Hmac {
    private static final int OPAD = 0x5C;
    private static final int IPAD = 0x36;
    private static final int BLOCK_SIZE = 64;

    /**
     * Computes Hash Message Authentication Code (HMAC) for message.
     * 
     * @param messageDigest implementation to use.
     * @param key initialization parameter for the message digest. Note the key should not be larger
     * than the digest block size (LE 64 for SHA).
     * @param message to compute MAC for.
     * @return computed HMAC.
     */
    static byte[] computeHmac(final MessageDigest messageDigest, final byte[] key,
            final byte[] message) {
        // The XOR mask of the inner padding
        final byte[] ipad = new byte[BLOCK_SIZE];
        // The key must already be exactly BLOCK_SIZE (64) bytes, as normalizeKey returns it. A
        // shorter key throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < BLOCK_SIZE; i++) {
            ipad[i] = (byte) (key[i] ^ IPAD);
        }
        // The XOR mask of the outer padding
        final byte[] opad = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            opad[i] = (byte) (key[i] ^ OPAD);
        }
        // Inner message digest
        final byte[] dataWithKeyXORinnerPadding = new byte[BLOCK_SIZE + message.length];
        System.arraycopy(ipad, 0, dataWithKeyXORinnerPadding, 0, BLOCK_SIZE);
        System.arraycopy(message, 0, dataWithKeyXORinnerPadding, BLOCK_SIZE, message.length);
        // digest() resets the MessageDigest, so one instance serves both passes.
        final byte[] dataDigest = messageDigest.digest(dataWithKeyXORinnerPadding);
        // Outer message digest
        final byte[] dataWithKeyXORouterPadding = new byte[BLOCK_SIZE + dataDigest.length];
        System.arraycopy(opad, 0, dataWithKeyXORouterPadding, 0, BLOCK_SIZE);
        System.arraycopy(dataDigest, 0, dataWithKeyXORouterPadding, BLOCK_SIZE, dataDigest.length);

        return messageDigest.digest(dataWithKeyXORouterPadding);
    }

    /**
     * Normalizes the provided key to conform to the requirements of the HMAC implementation, that
     * is, it compresses the passed in key if it is too long, or pads it to required length if it is
     * too short.
     * 
     * @param messageDigest to use for computing HMAC.
     * @param key to normalize.
     * @return normalized key.
     * @throws WriteException
     */
    static byte[] normalizeKey(final MessageDigest messageDigest, byte[] key) throws WriteException {
        // A key over 64 bytes is hashed first, for example 100 bytes become 20 with SHA-1. Shorter
        // keys are zero-padded to 64 bytes.
        if (key.length > BLOCK_SIZE) {
            key = messageDigest.digest(key);
        }

        final byte[] normalizedKey = new byte[BLOCK_SIZE];
        System.arraycopy(key, 0, normalizedKey, 0, Math.min(BLOCK_SIZE, key.length));
        return normalizedKey;
    }

}
