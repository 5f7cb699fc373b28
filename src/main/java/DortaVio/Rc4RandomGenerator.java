package DortaVio;

import java.security.SecureRandom;

/**
 * The "RC4" random generator: the RC4 key stream, keyed by the seed (a random one until a seed is set).
 */
class Rc4RandomGenerator extends RandomGenerator {

    private final byte[] state = new byte[256];
    private int i;
    private int j;

    Rc4RandomGenerator() {
        byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        setSeed(seed);
    }

    /** Runs the RC4 key schedule with the seed as key. */
    @Override
    public void setSeed(byte[] seed) {
        for (int n = 0; n < 256; n++) {
            state[n] = (byte) n;
        }
        int k = 0;
        for (int n = 0; n < 256; n++) {
            k = (k + (state[n] & 0xff) + (seed[n % seed.length] & 0xff)) & 0xff;
            byte t = state[n];
            state[n] = state[k];
            state[k] = t;
        }
        i = 0;
        j = 0;
    }

    @Override
    public void nextBytes(byte[] buffer) {
        for (int n = 0; n < buffer.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + (state[i] & 0xff)) & 0xff;
            byte t = state[i];
            state[i] = state[j];
            state[j] = t;
            buffer[n] = state[((state[i] & 0xff) + (state[j] & 0xff)) & 0xff];
        }
    }
}
