/*
 * Computes a Poly1305 tag, a 16-byte value derived from a 32-byte key and a message. setKey splits
 * the key into a clamped multiplier r and an additive pad s. update packs input into 16-byte
 * blocks, and processFullBlocks adds each block to the accumulator and multiplies it by r modulo
 * 2^130-5. finish pads any partial block, fully reduces the accumulator, adds s and stores the tag
 * that getTag returns. The expected order is setKey, any number of update calls, finish, then
 * getTag; reset wipes the key as well as the running state.
 */
package DortaVio;

/**
 * Computes Poly1305 one-time authentication tags.
 *
 * <p>Poly1305 is a one-time authenticator based on a polynomial evaluation
 * over the prime field GF(2^130 - 5). It produces a 128-bit tag from a 256-bit
 * key (r||s) and an arbitrary-length message. The key must never be reused
 * across two different messages.</p>
 *
 * <p>The accumulator is held in four 32-bit words plus a fifth word for the
 * bits above 2^128.</p>
 */
public class Poly1305
{
    /**
     * The second key half (s), as four little-endian words, added only at the very end modulo
     * 2^128.
     */
    private int[] pad = new int[4];
    /**
     * The first key half (r) after clampKey; its limited bit width keeps every limb product sum in
     * processFullBlocks within a long.
     */
    private int[] clampedKey = new int[4];
    /**
     * Limbs 0-3 hold the low 128 bits and limb 4 holds bits 128 and above; after each block, limb
     * 4 is cut back to its low two bits plus a carry.
     */
    private int[] accumulator = new int[5];
    /**
     * Bytes waiting in buffer for a full block, 0 to 15 between calls.
     */
    private int bufferLength = 0;
    private byte[] buffer = new byte[16];
    /**
     * Stays empty until finish runs, so getTag returns a zero-length array before that.
     */
    private byte[] tag = new byte[0];

    public Poly1305()
    {
        reset();
    }

    /**
     * Zeroes the key words as well, so setKey must be called again before another message.
     */
    public void reset()
    {
        bufferLength = 0;
        for (int i = 0; i < 16; i++)
        {
            buffer[i] = 0;
        }
        for (int i = 0; i < 4; i++)
        {
            pad[i] = clampedKey[i] = 0;
        }
        for (int i = 0; i < 5; i++)
        {
            accumulator[i] = 0;
        }
        tag = new byte[0];
    }

    public void clear()
    {
        reset();
    }

    /**
     * Bytes 0-15 become r and bytes 16-31 become s, so key needs at least 32 bytes; the result is
     * always 0.
     */
    public int setKey(byte[] key)
    {
        readLittleEndian(key, 0, 16, clampedKey);
        readLittleEndian(key, 16, 16, pad);
        clampKey();
        return 0;
    }

    public void update(byte[] input, int offset, int length)
    {
        updateInternal(input, offset, length, this);
    }

    public void update(byte[] input, int length)
    {
        update(input, 0, length);
    }

    public void finish()
    {
        tag = finalizeBlock(this);
    }

    public byte[] getTag()
    {
        return tag;
    }

    /**
     * Buffers data and processes it in 16-byte blocks.
     */
    private void updateInternal(byte[] input, int offset, int length, Poly1305 state)
    {
        // The null check comes before the zero-length check, so a null array throws even when
        // length is 0.
        if (input == null)
        {
            throw new NullParameterException("data");
        }
        if (length == 0)
        {
            return;
        }
        // Bytes already buffered must be completed into a block first so that block boundaries
        // follow the concatenated input.
        if (state.bufferLength > 0)
        {
            // For example, with 10 bytes buffered, required is 6; a 4-byte update only grows the
            // buffer to 14 and returns.
            int required = 16 - state.bufferLength;
            if (length < required)
            {
                System.arraycopy(input, offset, state.buffer, state.bufferLength, length);
                state.bufferLength += length;
                return;
            }

            System.arraycopy(input, offset, state.buffer, state.bufferLength, required);
            // hibit 1 adds 2^128 to every full block.
            processFullBlocks(state.buffer, 16, 0, 1, state);
            offset += required;
            length -= required;
        }

        // For example, length 37 gives remaining 5 and blockLen 32, so two blocks are hashed and 5
        // bytes are buffered.
        int remaining = length % 16;
        int blockLen = length - remaining;
        if (blockLen >= 16)
        {
            processFullBlocks(input, blockLen, offset, 1, state);
            offset += blockLen;
        }
        if (remaining > 0)
        {
            System.arraycopy(input, offset, state.buffer, 0, remaining);
        }
        // Assigned even when remaining is 0, because any earlier partial block was consumed above.
        state.bufferLength = remaining;
    }

    /**
     * Finalizes the accumulator: conditional subtraction to reduce below 2^130-5,
     * adds the pad key, and outputs a 16-byte little-endian tag.
     */
    private byte[] finalizeBlock(Poly1305 state)
    {
        int[] t = new int[5];

        // The last partial block gets a 0x01 byte and then zeros, and it is hashed with hibit 0
        // because that marker byte replaces the 2^128 bit.
        if (state.bufferLength > 0)
        {
            state.buffer[state.bufferLength++] = 1;
            for (int i = state.bufferLength; i < 16; i++)
            {
                state.buffer[i] = 0;
            }
            processFullBlocks(state.buffer, 16, 0, 0, state);
        }

        // full reduce
        long num = (state.accumulator[0] & 0xFFFFFFFFL) + 5;
        // t = acc + 5; t reaches 2^130 (t[4] >> 2 becomes 1) exactly when acc >= 2^130-5, and then
        // t's low 128 bits equal acc - p.
        t[0] = (int) num;
        num = (state.accumulator[1] & 0xFFFFFFFFL) + (num >> 32);
        t[1] = (int) num;
        num = (state.accumulator[2] & 0xFFFFFFFFL) + (num >> 32);
        t[2] = (int) num;
        num = (state.accumulator[3] & 0xFFFFFFFFL) + (num >> 32);
        t[3] = (int) num;
        t[4] = state.accumulator[4] + ((int) (num >> 32));

        // nb is all ones when t crossed 2^130 and zero otherwise, so the masks below select t or
        // acc without branching.
        int nb = 0 - (t[4] >> 2);
        t[0] &= nb;
        t[1] &= nb;
        t[2] &= nb;
        t[3] &= nb;        // if there was carry into 131st bit
        nb = ~nb;
        state.accumulator[0] = state.accumulator[0] & nb | t[0];
        state.accumulator[1] = state.accumulator[1] & nb | t[1];
        state.accumulator[2] = state.accumulator[2] & nb | t[2];
        state.accumulator[3] = state.accumulator[3] & nb | t[3];

        // add pad
        num = (state.accumulator[0] & 0xFFFFFFFFL) + (state.pad[0] & 0xFFFFFFFFL);
        // The pad is added with carries through limbs 0-3 only; the carry out of limb 3 and limb 4
        // are dropped, which reduces the sum modulo 2^128.
        state.accumulator[0] = (int) num;
        num = (state.accumulator[1] & 0xFFFFFFFFL) + (num >> 32) + (state.pad[1] & 0xFFFFFFFFL);
        state.accumulator[1] = (int) num;
        num = (state.accumulator[2] & 0xFFFFFFFFL) + (num >> 32) + (state.pad[2] & 0xFFFFFFFFL);
        state.accumulator[2] = (int) num;
        num = (state.accumulator[3] & 0xFFFFFFFFL) + (num >> 32) + (state.pad[3] & 0xFFFFFFFFL);
        state.accumulator[3] = (int) num;
        state.tag = toBytes(state.accumulator);
        return state.tag;
    }

    private byte[] toBytes(int[] h)
    { // little-endian output
        // Only limbs 0-3 are written, four bytes each, lowest byte first.
        byte[] output = new byte[16];
        int o = 0;
        for (int i = 0; i < 16; )
        {
            output[i++] = (byte) (h[o] & 0xff);
            output[i++] = (byte) ((h[o] >> 8) & 0xff);
            output[i++] = (byte) ((h[o] >> 16) & 0xff);
            output[i++] = (byte) ((h[o] >> 24) & 0xff);
            o++;
        }
        return output;
    }

    /**
     * Reads little-endian 32-bit words.
     */
    private void readLittleEndian(byte[] input, int offset, int length, int[] output)
    {
        // Writes length/4 words, so length should be a multiple of 4 and output must have room for
        // them.
        int end = length + offset;
        int o = 0;
        for (int i = offset; i < end; )
        {
            // Each shifted byte is masked so that the sign extension of Java bytes does not spill
            // into higher bits.
            output[o] = (input[i++] & 0xFF)
                      | ((input[i++] << 8) & 0xFF00)
                      | ((input[i++] << 16) & 0xFF0000)
                      | ((input[i++] << 24) & 0xFF000000);
            o++;
        }
    }

    /**
     * Clamps r.
     */
    private void clampKey()
    {
        // Clears the top four bits of every r word and the low two bits of words 1-3, so r words
        // stay below 2^28 and words 1-3 are multiples of 4.
        clampedKey[0] &= 0x0fffffff;
        clampedKey[1] &= 0x0ffffffc;
        clampedKey[2] &= 0x0ffffffc;
        clampedKey[3] &= 0x0ffffffc;
    }

    /**
     * Core Poly1305 hash: ((acc + block) * key) mod (2^130 - 5),
     * carried out on 32-bit words with lazy reduction.
     */
    private void processFullBlocks(byte[] input, int length, int offset, int hibit, Poly1305 state)
    {
        // S = r + r/4 = 5r/4, which is exact because clamping cleared the low two bits. Products
        // landing at 2^128 or above are folded by this factor, since 2^130 ≡ 5 mod p makes 2^128 ≡
        // 5/4.
        int S1 = state.clampedKey[1] + (state.clampedKey[1] >>> 2);
        int S2 = state.clampedKey[2] + (state.clampedKey[2] >>> 2);
        int S3 = state.clampedKey[3] + (state.clampedKey[3] >>> 2);
        long temp;
        int nb;
        int carry;

        while (length >= 16)
        {
            // add next block to accumulator
            nb = (input[offset++] & 0xFF)
               | ((input[offset++] << 8) & 0xFF00)
               | ((input[offset++] << 16) & 0xFF0000)
               | ((input[offset++] << 24) & 0xFF000000);
            // The block's four words are added to limbs 0-3, with temp carrying bit 32 of each sum
            // into the next limb.
            temp = nb & 0xFFFFFFFFL;
            state.accumulator[0] = (int) (temp += state.accumulator[0] & 0xFFFFFFFFL);
            nb = (input[offset++] & 0xFF)
               | ((input[offset++] << 8) & 0xFF00)
               | ((input[offset++] << 16) & 0xFF0000)
               | ((input[offset++] << 24) & 0xFF000000);
            temp = ((temp >>> 32) + (nb & 0xFFFFFFFFL) + (state.accumulator[1] & 0xFFFFFFFFL));
            state.accumulator[1] = (int) temp;
            nb = (input[offset++] & 0xFF)
               | ((input[offset++] << 8) & 0xFF00)
               | ((input[offset++] << 16) & 0xFF0000)
               | ((input[offset++] << 24) & 0xFF000000);
            temp = ((temp >>> 32) + (nb & 0xFFFFFFFFL) + (state.accumulator[2] & 0xFFFFFFFFL));
            state.accumulator[2] = (int) temp;
            nb = (input[offset++] & 0xFF)
               | ((input[offset++] << 8) & 0xFF00)
               | ((input[offset++] << 16) & 0xFF0000)
               | ((input[offset++] << 24) & 0xFF000000);
            temp = ((temp >>> 32) + (nb & 0xFFFFFFFFL) + (state.accumulator[3] & 0xFFFFFFFFL));
            state.accumulator[3] = (int) temp;
            // Limb 4 takes the carry out of limb 3 plus hibit.
            state.accumulator[4] += (int) (temp >>> 32) + hibit;

            // compute (acc * key) % (2^130 - 5), no reduction
            long[] m = new long[5];
            // m[k] collects every limb product of weight 2^(32k), with wrapped products already
            // using S; m[4] has only acc4*r0 because acc4's other products wrap into lower
            // columns.
            m[0] = ((state.accumulator[0] & 0xFFFFFFFFL) * (state.clampedKey[0] & 0xFFFFFFFFL)
                  + (state.accumulator[1] & 0xFFFFFFFFL) * (S3 & 0xFFFFFFFFL)
                  + (state.accumulator[2] & 0xFFFFFFFFL) * (S2 & 0xFFFFFFFFL)
                  + (state.accumulator[3] & 0xFFFFFFFFL) * (S1 & 0xFFFFFFFFL));
            m[1] = ((state.accumulator[0] & 0xFFFFFFFFL) * (state.clampedKey[1] & 0xFFFFFFFFL)
                  + (state.accumulator[1] & 0xFFFFFFFFL) * (state.clampedKey[0] & 0xFFFFFFFFL)
                  + (state.accumulator[2] & 0xFFFFFFFFL) * (S3 & 0xFFFFFFFFL)
                  + (state.accumulator[3] & 0xFFFFFFFFL) * (S2 & 0xFFFFFFFFL)
                  + ((long) state.accumulator[4] * (S1 & 0xFFFFFFFFL)));
            m[2] = ((state.accumulator[0] & 0xFFFFFFFFL) * (state.clampedKey[2] & 0xFFFFFFFFL)
                  + (state.accumulator[1] & 0xFFFFFFFFL) * (state.clampedKey[1] & 0xFFFFFFFFL)
                  + (state.accumulator[2] & 0xFFFFFFFFL) * (state.clampedKey[0] & 0xFFFFFFFFL)
                  + (state.accumulator[3] & 0xFFFFFFFFL) * (S3 & 0xFFFFFFFFL)
                  + ((long) state.accumulator[4] * (S2 & 0xFFFFFFFFL)));
            m[3] = ((state.accumulator[0] & 0xFFFFFFFFL) * (state.clampedKey[3] & 0xFFFFFFFFL)
                  + (state.accumulator[1] & 0xFFFFFFFFL) * (state.clampedKey[2] & 0xFFFFFFFFL)
                  + (state.accumulator[2] & 0xFFFFFFFFL) * (state.clampedKey[1] & 0xFFFFFFFFL)
                  + (state.accumulator[3] & 0xFFFFFFFFL) * (state.clampedKey[0] & 0xFFFFFFFFL)
                  + ((long) state.accumulator[4] * (S3 & 0xFFFFFFFFL)));
            m[4] = (long) state.accumulator[4] * (state.clampedKey[0] & 0xFFFFFFFFL);
            state.accumulator[0] = (int) m[0];
            // The carry of each column sum moves into the next one, and the limbs keep the low 32
            // bits.
            temp = m[1] + (m[0] >>> 32);
            state.accumulator[1] = (int) temp;
            temp = m[2] + (temp >>> 32);
            state.accumulator[2] = (int) temp;
            temp = m[3] + (temp >>> 32);
            state.accumulator[3] = (int) temp;
            temp = m[4] + (temp >>> 32);
            state.accumulator[4] = (int) temp;

            // lazy reduction step: stash top 2 bits, multiply by 5, reapply to bottom limb, carry through
            nb = (state.accumulator[4] >>> 2) + (state.accumulator[4] & ~3);
            state.accumulator[4] &= 3;
            state.accumulator[0] += nb;
            // A 0 or 1 is taken from bit 31 of a mask built from the new limb and the value just
            // added, and passed up the chain to limb 4.
            carry = (state.accumulator[0] ^ ((state.accumulator[0] ^ nb) | ((state.accumulator[0] - nb) ^ nb))) >>> 31;
            state.accumulator[1] += carry;
            carry = (state.accumulator[1] ^ ((state.accumulator[1] ^ carry) | ((state.accumulator[1] - carry) ^ carry))) >>> 31;
            state.accumulator[2] += carry;
            carry = (state.accumulator[2] ^ ((state.accumulator[2] ^ carry) | ((state.accumulator[2] - carry) ^ carry))) >>> 31;
            state.accumulator[3] += carry;
            carry = (state.accumulator[3] ^ ((state.accumulator[3] ^ carry) | ((state.accumulator[3] - carry) ^ carry))) >>> 31;
            state.accumulator[4] += carry;
            length -= 16;
        }
    }
}
