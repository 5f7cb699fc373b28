/*
 * Codec that encodes a header part and then a payload part into one buffer and writes it out as a
 * single block, and decodes the two parts in the same order, stopping as soon as either one is not
 * fully decoded.
 */
package DortaVio;

class CompositeCodec extends BaseHandler {
    HeaderHandler headerCodec;
    BaseHandler payloadCodec;

    public CompositeCodec() {
        headerCodec = new HeaderHandler();
        payloadCodec = new BaseHandler();
        tag = 48;
        payloadCodec.setOptional(false);
    }

    @Override
    public void encodeTo(Encoder encoder) throws CipherException {
        // Buffering in a separate encoder lets both parts be finished before the outer encoder
        // receives any of their bytes.
        Encoder tempEncoder = new Encoder();
        headerCodec.encodeTo(tempEncoder);
        payloadCodec.encodeTo(tempEncoder);
        tempEncoder.finish();
        encoder.write(tempEncoder.toByteArray());
    }

    @Override
    protected int decodeAt(byte[] data, int offset) {
        int currentPosition = headerCodec.parse(data, offset);
        if (!headerCodec.decoded) {
            return currentPosition;
        }
        currentPosition = payloadCodec.parse(data, currentPosition);
        if (!payloadCodec.decoded) {
            return currentPosition;
        }
        payloadCodec.finishDecode();
        return completeDecode(data, currentPosition);
    }
}
