package DortaVio;

class SeqBlock extends BaseSequence {

    FirstPartCodec firstPart = new FirstPartCodec();

    ChainedFieldCodec secondPart = new ChainedFieldCodec();

    ThirdPartCodec thirdPart = new ThirdPartCodec();

    FourthPartCodec fourthPart = new FourthPartCodec();

    public SeqBlock() {
        this.OPTION_1048576 = 48;
    }

    @Override
    public void encodeTo(BinaryWriter2 writer) throws WriteException {
        BinaryWriter2 inner = new BinaryWriter2();
        firstPart.encodeTo(inner);
        secondPart.encodeTo(inner);
        thirdPart.encodeTo(inner);
        fourthPart.encodeTo(inner);
        inner.writeLength(this.OPTION_1048576);
        writer.write(inner.toByteArray());
    }

    // Parses the parts in order, stopping at the first one that is not complete
    @Override
    protected int parseFields(byte[] src, int offset) {
        offset = firstPart.parse(src, offset);
        if(!firstPart.complete) {
            return offset;
        }
        offset = this.secondPart.parse(src, offset);
        if(!this.secondPart.complete) {
            return offset;
        }
        offset = thirdPart.parse(src, offset);
        if(!thirdPart.complete) {
            return offset;
        }
        offset = fourthPart.parse(src, offset);
        if(!fourthPart.complete) {
            return offset;
        }

        return parseRemainder(src, offset);
    }
}
