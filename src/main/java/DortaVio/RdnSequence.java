/*
 * Serializes a sequence of SectionCodec elements under tag 49. Each element writes into a fresh
 * DerOutput, which is wrapped with the tag and written to the caller's output as one block. Any
 * other element type aborts with error 222, and newElement makes new children SectionCodec
 * instances.
 */
package DortaVio;

class RdnSequence extends DerCollection {
    public RdnSequence() {
        this.tag = 49;
    }

    @Override
    public void serialize(DerOutput state) throws CipherStateException {
        DerOutput dERSequence = new DerOutput();
        for (int i = 0; i < this.elements.size(); i++) {
            if (this.elements.get(i) instanceof SectionCodec) {
                ((SectionCodec) this.elements.get(i)).serialize(dERSequence);
            } else {
                throw new CipherStateException(222, "Type validation error in RDNSequence.");
            }
        }
        dERSequence.wrap(this.tag);
        state.write(dERSequence.toByteArray());
    }

    @Override
    protected DerElement newElement() {
        return new SectionCodec();
    }
}
