package DortaVio;

class PairedBlock extends ByteSink {

    PartCodec firstPart = new PartCodec();
    ByteSink secondPart = new ByteSink();

    public PairedBlock() {
        this.OPTION_65536 = 48;
        this.secondPart.setVerify(false);
    }
    
    @Override
    public void encodeTo(DataWriter writer) throws AeadTagException {
    	DataWriter inner = new DataWriter();
        firstPart.encodeTo(inner);
        secondPart.encodeTo(inner);
        inner.finish();
        writer.write(inner.toByteArray());
    }

    // Parses both parts in order, stopping at the first one that is not complete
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
        this.secondPart.finishParse();
        return parseRemainder(src, offset);
    }
}
