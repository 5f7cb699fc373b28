/*
 * Keeps three int mixing registers that are fed byte by byte: mixA takes a CRC step, counter a
 * multiply-and-add step driven by mixA, and mixC a CRC step over counter's top byte.
 */
package DortaVio;

class SeedMixer {
    private int mixA = 0;
    private int counter = 0;
    private int mixC = 0;

    public SeedMixer() {
    }

    public SeedMixer(byte[] seed) {
        this.reseed(seed);
    }

    public void reseed(byte[] seed) {
        this.mixA = 305419896;
        this.counter = 591751049;
        this.mixC = 878082192;
        this.mixBytes(seed);
    }

    /**
     * Reads only the low 16 bits of mixC and changes no state, so it returns the same byte until
     * the next mixByte.
     */
    public byte nextByte() {
        int num2 = this.mixC & '\uffff' | 2;
        return (byte)(num2 * (num2 ^ 1) >> 8);
    }

    public void mixByte(byte value) {
        this.mixA = Crc32Accumulator.update(this.mixA, value);
        this.counter += this.mixA & 255;
        this.counter = this.counter * 134775813 + 1;
        this.mixC = Crc32Accumulator.update(this.mixC, (byte)(this.counter >> 24));
    }

    public void mixBytes(byte[] data) {
        for(int i = 0; i < data.length; ++i) {
            this.mixByte(data[i]);
        }

    }
}
