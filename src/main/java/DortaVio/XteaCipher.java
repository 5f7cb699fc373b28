/*
 * Block cipher helpers using TEA-style Feistel rounds: bytesToWords turns a 16-byte key into four
 * big-endian words, and encryptBlock and decryptBlock transform the first eight bytes of data in
 * place with that key.
 */
package DortaVio;

public class XteaCipher {

    /**
     * Masks drop sign extension: byte 0xFF is -1, so shifted left 16 it is 0xFFFF0000, and the
     * mask keeps only 0x00FF0000.
     */
    private static int readBigEndianInt(byte[] data, int offset) {
        return (data[offset] << 24 & 0xFF000000) |
                (data[offset + 1] << 16 & 0xFF0000) |
                (data[offset + 2] << 8 & 0xFF00) |
                (data[offset + 3] & 0xFF);
    }

    private static void writeBigEndianInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    static void bytesToWords(byte[] source, int[] target) {
        for (int i = 0; i < 4; ++i)
            target[i] = readBigEndianInt(source, i * 4);
    }

    static void encryptBlock(byte[] data, int[] key, int rounds) {
        final int delta = 0x9e3779b9;
        int sum = 0;
        int v0 = readBigEndianInt(data, 0);
        int v1 = readBigEndianInt(data, 4);
        for (int i = 0; i < rounds; ++i) {
            sum += delta;
            v0 += (v1 << 4) + key[0] ^ v1 + sum ^ (v1 >>> 5) + key[1];
            v1 += (v0 << 4) + key[2] ^ v0 + sum ^ (v0 >>> 5) + key[3];
        }
        writeBigEndianInt(v0, data, 0);
        writeBigEndianInt(v1, data, 4);
    }

    static void decryptBlock(byte[] data, int[] key, int rounds) {
        final int delta = 0x9e3779b9;
        // initial sum is delta * rounds (precomputed for 32 rounds)
        int sum = rounds == 32 ? 0xc6ef3720 : rounds * delta;
        int v0 = readBigEndianInt(data, 0);
        int v1 = readBigEndianInt(data, 4);
        // Runs the encryption rounds backwards: encryption ends with sum at rounds times delta and
        // updates v1 last, so this starts there, undoes v1 before v0 and subtracts delta after
        // each round. Both sides must use the same round count.
        for (int i = 0; i < rounds; ++i) {
            v1 -= (v0 << 4) + key[2] ^ v0 + sum ^ (v0 >>> 5) + key[3];
            v0 -= (v1 << 4) + key[0] ^ v1 + sum ^ (v1 >>> 5) + key[1];
            sum -= delta;
        }
        writeBigEndianInt(v0, data, 0);
        writeBigEndianInt(v1, data, 4);
    }
}
