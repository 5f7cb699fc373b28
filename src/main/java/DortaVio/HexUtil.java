package DortaVio;

/**
 * Reads hexadecimal digits from byte text.
 */
final class HexUtil {

    private HexUtil() {
    }

    /**
     * The byte written as the two hex digits at pos (as in "%2F"); digits that are not
     * hexadecimal count as 0.
     */
    static byte parseHexByte(byte[] data, int pos) {
        int hi = pos < data.length ? Character.digit((char) data[pos], 16) : 0;
        int lo = pos + 1 < data.length ? Character.digit((char) data[pos + 1], 16) : 0;
        return (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
    }
}
