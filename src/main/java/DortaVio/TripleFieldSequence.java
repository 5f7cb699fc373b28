/*
 * Sequence under tag 48 of three ByteSink fields, encoded and decoded in the order first, second,
 * third.
 */
package DortaVio;

class TripleFieldSequence extends ByteSink {
    ByteSink first = new ByteSink();
    ByteSink second = new ByteSink();
    ByteSink third = new ByteSink();

    public TripleFieldSequence() {
        this.tag = 48;
    }

    /**
     * The fields go to a temporary writer so that the tag can wrap their combined bytes.
     */
    @Override
    public void encode(DataWriter writer) throws AeadTagException {
        DataWriter wr2 = new DataWriter();
        this.first.encode(wr2);
        this.second.encode(wr2);
        this.third.encode(wr2);
        wr2.encloseWithTag(this.tag);
        writer.writeRaw(wr2.toByteArray());
    }

    /**
     * Stops at the first field that is not complete and returns the position reached; only after
     * all three complete are the remaining bytes handed to decodeRest.
     */
    @Override
    protected int decodeContent(byte[] value, int pointer) {
        pointer = this.first.decode(value, pointer);
        if(!this.first.complete) {
            return pointer;
        } else {
            pointer = this.second.decode(value, pointer);
            if(!this.second.complete) {
                return pointer;
            } else {
                pointer = this.third.decode(value, pointer);
                return !this.third.complete?pointer:this.decodeRest(value, pointer);
            }
        }
    }
}
