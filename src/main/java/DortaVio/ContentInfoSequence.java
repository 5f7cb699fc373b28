/*
 * Encodes an ASN.1 SEQUENCE (tag 48) of ContentInfo elements, rejecting any other element type
 * with AsnException 222; decoding builds ContentInfo elements through createElement.
 */
package DortaVio;

class ContentInfoSequence extends AttributeValueListBase {
    public ContentInfoSequence() {
        this.tag = 48;
    }

    @Override
    public void encode(AsnWriter dest) throws AsnException {
        AsnWriter wr2 = new AsnWriter();

        for(int i = 0; i < this.items.size(); ++i) {
            if(!(this.items.get(i) instanceof ContentInfo)) {
                throw new AsnException(222, "Type validation error in ContentInfos.");
            }

            ((ContentInfo)this.items.get(i)).encode(wr2);
        }

        wr2.encloseWithTag(this.tag);
        dest.writeRaw(wr2.toByteArray());
    }

    @Override
    protected AsnParser createElement() {
        return new ContentInfo();
    }
}
