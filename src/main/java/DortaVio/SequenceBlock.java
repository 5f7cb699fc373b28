/*
 * Encodes and parses an ASN.1 SEQUENCE made of a header, a nested BaseSequence and a footer,
 * always in that order.
 */
package DortaVio;

class SequenceBlock extends BaseSequence {
    HeaderWriter header = new HeaderWriter();
    BaseSequence defaultNode = new BaseSequence();
    FooterWriter tail = new FooterWriter();

    public SequenceBlock() {
        tag = 0x30;
    }

    @Override
    public void encode(BinaryWriter2 asn1) throws WriteException {
        // The three children are encoded into a separate writer so their combined content can be
        // wrapped with the tag before it is appended to the outer writer.
        BinaryWriter2 content = new BinaryWriter2();
        header.encode(content);
        defaultNode.encode(content);
        tail.encode(content);
        content.wrapWithTag(tag);
        asn1.write(content.toByteArray());
    }

    @Override
    protected int parseContent(byte[] ber, int offset) {
        // Parsing stops at the first child that fails and returns the offset reached so far;
        // parseEnd runs only after all three children parsed.
        int off = header.parse(ber, offset);
        if (!header.parsed)
            return off;
        
        off = defaultNode.parse(ber, off);
        if (!defaultNode.parsed)
            return off;
        
        off = tail.parse(ber, off);
        if (!tail.parsed)
            return off;
        
        return parseEnd(ber, off);
    }

}
