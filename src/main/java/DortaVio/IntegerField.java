package DortaVio;

class IntegerField extends AsnElement {
    int value;

    /**
     * Integer field standard constructor.
     */
    public IntegerField() {
        tag = 0x02;
    }

    /**
     * Encode the integer field.
     */
    @Override
    public void encode(AsnWriter xOut) throws CipherStateException {
        xOut.writeInteger(value, tag);
    }

    /**
     * Decode the integer field.
     * Data longer than four bytes throws error.
     */
    @Override
    protected void decode() {
        // More than four bytes cannot fit a 32-bit int.
        if (length > 4) {
            throw new CipherStateException(446, "Error decoding.");
        }
        // Starting from -1 when the first byte's top bit is set sign-extends the value. Bytes FF
        // 7F give -129, and 00 80 give 128.
        value = (data[0] & 0x80) != 0 ? -1 : 0;
        for (int i = 0; i < length; ++i)
            value = (value << 8) | (data[i] & 0xFF);
    }
}
