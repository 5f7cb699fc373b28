package DortaVio;

import java.nio.charset.StandardCharsets;

/**
 * Seeded 32-bit hash of strings (MurmurHash3 x86_32 over the UTF-8 bytes).
 */
class StringHasher
{
    private static final int C1 = 0xcc9e2d51;
    private static final int C2 = 0x1b873593;

    public int hash(String value, int seed)
    {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        int length = data.length;
        int h = seed;
        int blocks = length / 4;

        for (int i = 0; i < blocks; i++)
        {
            int k = (data[4 * i] & 0xff) | ((data[4 * i + 1] & 0xff) << 8)
                    | ((data[4 * i + 2] & 0xff) << 16) | (data[4 * i + 3] << 24);
            k *= C1;
            k = Integer.rotateLeft(k, 15);
            k *= C2;
            h ^= k;
            h = Integer.rotateLeft(h, 13);
            h = h * 5 + 0xe6546b64;
        }

        int k = 0;
        int tail = blocks * 4;
        switch (length & 3)
        {
            case 3:
                k ^= (data[tail + 2] & 0xff) << 16;
            case 2:
                k ^= (data[tail + 1] & 0xff) << 8;
            case 1:
                k ^= (data[tail] & 0xff);
                k *= C1;
                k = Integer.rotateLeft(k, 15);
                k *= C2;
                h ^= k;
            default:
                break;
        }

        h ^= length;
        h ^= h >>> 16;
        h *= 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        h ^= h >>> 16;
        return h;
    }
}
