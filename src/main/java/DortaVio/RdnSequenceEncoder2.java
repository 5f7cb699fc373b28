/*
 * Serializes a sequence of AuthSequenceCodec elements under tag 49. Each element writes into a
 * fresh BinaryWriter2, which is wrapped with the tag and appended to the caller's writer. Any
 * other element type aborts with WriteException 222, and newElement creates AuthSequenceCodec
 * children.
 */
package DortaVio;

class RdnSequenceEncoder2 extends EncoderCollection {
    public RdnSequenceEncoder2() {
        this.tag = 49;
    }

    @Override
    public void serialize(BinaryWriter2 binaryWriter2) throws WriteException {
        BinaryWriter2 binaryWriter22 = new BinaryWriter2();
        for (int i = 0; i < this.elements.size(); i++) {
            if (this.elements.get(i) instanceof AuthSequenceCodec) {
                ((AuthSequenceCodec) this.elements.get(i)).serialize(binaryWriter22);
            } else {
                throw new WriteException(222, "Type validation error in RDNSequence.");
            }
        }
        binaryWriter22.wrap(this.tag);
        binaryWriter2.write(binaryWriter22.toByteArray());
    }

    @Override
    protected EncoderBase newElement() {
        return new AuthSequenceCodec();
    }
}
