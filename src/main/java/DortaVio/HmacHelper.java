/*
 * Computes an HMAC on top of a MessageDigest. normalizeKey first fits the key to the digest's
 * block size. hmac then hashes the key XORed with the inner pad bytes followed by the content, and
 * finally hashes the key XORed with the outer pad bytes followed by that inner hash.
 */
package DortaVio;

import java.security.MessageDigest;

class HmacHelper
{
    static byte[] hmac(MessageDigest algorithm, byte[] key, byte[] content)
    {
        // hmac reads key[0] through key[blockLength - 1], so the key must be normalized first. A
        // shorter key throws ArrayIndexOutOfBoundsException.
        int blockLength = blockSizeOf(algorithm);

        byte[] inputPad = new byte[blockLength];
        for (int i = 0; i < blockLength; i++)
            inputPad[i] = (byte)(key[i] ^ 0x36);

        byte[] outputPad = new byte[blockLength];
        for (int i = 0; i < blockLength; i++)
            outputPad[i] = (byte)(key[i] ^ 0x5C);

        byte[] state = new byte[blockLength + content.length];
        System.arraycopy(inputPad, 0, state, 0, blockLength);
        System.arraycopy(content, 0, state, blockLength, content.length);

        byte[] inputHash = algorithm.digest(state);

        state = new byte[blockLength + inputHash.length];
        System.arraycopy(outputPad, 0, state, 0, blockLength);
        System.arraycopy(inputHash, 0, state, blockLength, inputHash.length);

        return algorithm.digest(state);
    }

    static byte[] normalizeKey(MessageDigest algorithm, byte[] key) throws AsnException
    {
        int length = blockSizeOf(algorithm);

        // A key longer than the block is hashed first. For example, a 200-byte key with SHA-512
        // (block 128) becomes 64 bytes and is then zero-padded to 128.
        if (key.length > length)
            key = algorithm.digest(key);

        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, Math.min(length, key.length));

        return result;
    }

    static int blockSizeOf(MessageDigest algorithm)
    {
        // Any algorithm name not matched below falls back to a block size of 64.
        String name = algorithm.getAlgorithm().toUpperCase();

        if (name.equals("MD5"))
            return 64;
        if (name.equals("SHA1"))
            return 64;
        if (name.equals("SHA-256"))
            return 64;
        if (name.equals("SHA-384"))
            return 128;
        if (name.equals("SHA-512"))
            return 128;

        return 64;
    }
}
