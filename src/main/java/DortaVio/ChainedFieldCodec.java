/*
 * Encodes by pointing a header codec and a body codec at one temporary writer. Decodes in three
 * stages: header, then body, then whatever decodeRemainder handles.
 */
package DortaVio;

class ChainedFieldCodec extends EncoderBase {

    StreamDecoderAdapter headerCodec = new StreamDecoderAdapter();

    AbstractStub bodyCodec = new AbstractStub();

    public ChainedFieldCodec() {
        super();
        this.headerSize = 48;
    }

    @Override
    public void encodeTo(BinaryWriter2 writer) throws WriteException {

        BinaryWriter2 temp = new BinaryWriter2();

        this.headerCodec.setInput(temp);
        this.bodyCodec.setInput(temp);

        temp.writeLength(this.headerSize);

        writer.writeBytes(temp.toByteArray());
    }

    @Override
    protected int decodeFrom(byte[] data, int offset) {
        int nextOffset = this.headerCodec.consume(data, offset);

        // An unfinished stage returns the offset reached so far, and later stages do not run until
        // that stage reports finished.
        if (!this.headerCodec.finished) {
            return nextOffset;
        }

        nextOffset = this.bodyCodec.consume(data, nextOffset);

        if (!this.bodyCodec.finished) {
            return nextOffset;
        }

        return this.decodeRemainder(data, nextOffset);
    }
}
