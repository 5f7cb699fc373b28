/*
 * Wraps the superclass codec with fixed settings, 6 and a 2048 line length, passing false to every
 * encode and decode.
 */
package DortaVio;

public class ByteCodec2 extends AbstractCodec {

    public ByteCodec2(Object map, Object out) {
        super(map, out, 6);
        setLineLength(2048);
    }

    public byte[] encodeBytes(byte[] bytes) {
        return encode(bytes, false);
    }

    public byte[] decodeBytes(byte[] bytes) {
        return decode(bytes, false);
    }
}
