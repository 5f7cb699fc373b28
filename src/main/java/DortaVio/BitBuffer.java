/*
 * Reads bit fields least significant bit first from byte arrays given to feed. Bytes move from the
 * array into the int bitValue, up to two at a time, where peekBits masks off the low bits and
 * skipBits shifts them out, so every read is a peek followed by a skip. feed keeps the count of
 * unread array bytes even by pulling an odd leading byte into bitValue at once, and readBytes
 * restores that after a copy. Bytes still unread when feed is called again are carried over in
 * front of the new data.
 */
package DortaVio;

public class BitBuffer {
    private byte[] buffer;
    private int readPos = 0;
    private int limit = 0;
    private int bitValue = 0;
    private int bitCount = 0;

    public BitBuffer() {
    }

    /**
     * Returns the low n bits without consuming them, or -1 when the array cannot supply enough.
     * When short of bits it loads one chunk above the bits already held: two bytes if two or more
     * remain, else one. For example, with 3 bits held and next bytes 0x34, 0x12, a call with n = 5
     * ORs in 0x1234 shifted up by 3, holds 19 bits and returns bitValue & 31.
     */
    public int peekBits(int n) {
        if(this.bitCount < n) {
            if(this.readPos == this.limit) {
                return -1;
            }

            if(this.readPos == this.limit - 1) {
                if(this.bitCount + 8 < n) {
                    return -1;
                }

                this.bitValue |= (this.buffer[this.readPos++] & 255) << this.bitCount;
                this.bitCount += 8;
            } else {
                this.bitValue |= ((this.buffer[this.readPos++] & 255) | (this.buffer[this.readPos++] & 255) << 8) << this.bitCount;
                this.bitCount += 16;
            }
        }

        return this.bitValue & (1 << n) - 1;
    }

    public void skipBits(int n) {
        this.bitValue >>= n;
        this.bitCount -= n;
    }

    /**
     * Same as tryReadBits: on -1 nothing has been loaded or skipped, so the state is unchanged and
     * the read can be retried after more data is fed.
     */
    public int readBits(int n) throws WriteException {
        int value = this.peekBits(n);
        if(value != -1) {
            this.skipBits(n);
        }

        return value;
    }

    public int tryReadBits(int n) {
        int value = this.peekBits(n);
        if(value != -1) {
            this.skipBits(n);
        }

        return value;
    }

    public int availableBits() {
        return this.bitCount;
    }

    public int remainingBytes() {
        // Counts unread array bytes plus whole bytes still held in bitValue; 4 array bytes and 13
        // held bits give 5.
        return this.limit - this.readPos + (this.bitCount >> 3);
    }

    /**
     * Drops the bits below the next byte boundary; 65528 clears the low three bits of bitCount, so
     * 13 held bits shift right by 5 and leave 8.
     */
    public void alignToByte() {
        this.bitValue >>= this.bitCount & 7;
        this.bitCount &= 65528;
    }

    public boolean isEmpty() {
        return this.readPos == this.limit;
    }

    /**
     * Copies held bytes first, 8 bits at a time, so bitCount should be a multiple of 8, as
     * alignToByte leaves it; then copies from the array, capped by the bytes left, and returns the
     * total copied.
     */
    public int readBytes(byte[] buffer, int offset, int len) {
        int count = 0;

        while(this.bitCount > 0 && len > 0) {
            buffer[offset++] = (byte)this.bitValue;
            this.bitValue >>= 8;
            this.bitCount -= 8;
            --len;
            ++count;
        }

        if(len == 0) {
            return count;
        } else {
            int n = this.limit - this.readPos;
            if(len > n) {
                len = n;
            }

            System.arraycopy(this.buffer, this.readPos, buffer, offset, len);
            this.readPos += len;
            // An odd number of array bytes may now remain, so one is moved into bitValue to
            // restore the even count that peekBits relies on for two-byte loads.
            if((this.readPos - this.limit & 1) != 0) {
                this.bitValue = this.buffer[this.readPos++] & 255;
                this.bitCount = 8;
            }

            return count + len;
        }
    }

    public void reset() {
        this.readPos = 0;
        this.limit = 0;
        this.bitCount = 0;
        this.bitValue = 0;
    }

    /**
     * The array is kept by reference, not copied, unless unread bytes remain, in which case old
     * and new bytes are joined in a new array; an srcOff and count outside src throw
     * WriteException 199.
     */
    public void feed(byte[] src, int srcOff, int count) throws WriteException {
        byte[] buf;
        if(this.readPos < this.limit) {
            buf = new byte[count + this.limit - this.readPos];
            System.arraycopy(this.buffer, this.readPos, buf, 0, this.limit - this.readPos);
            System.arraycopy(src, srcOff, buf, this.limit - this.readPos, count);
            src = buf;
            srcOff = 0;
            count = buf.length;
        }

        int maxOff = srcOff + count;
        if(srcOff >= 0 && maxOff <= src.length && srcOff <= maxOff) {
            if((count & 1) != 0) {
                this.bitValue |= (src[srcOff++] & 255) << this.bitCount;
                this.bitCount += 8;
            }

            this.buffer = src;
            this.readPos = srcOff;
            this.limit = maxOff;
        } else {
            throw new WriteException(199, "Argument out of range");
        }
    }
}
