/*
 * Encodes and decodes a set of BagAttribute values under tag 49. Decoding first reads the length
 * and then lets the base class parse items created by newAttributeValue.
 */
package DortaVio;

class SetOfAttributes extends AttributeValueListBase {
    public SetOfAttributes() {
        tag = 49;
    }

    @Override
    protected int readAttributes(byte[] bf, int pos) {
        length = StringUtils.readLength(bf, pos, limit);
        return super.readAttributes(bf, pos);
    }

    @Override
    public void writeTo(AsnWriter w) throws AsnException {
        AsnWriter _w = new AsnWriter();

        for (int i = 0; i < values.size(); i++) {
            // Every element must be a BagAttribute, otherwise writing stops with error 222.
            if (!(values.get(i) instanceof BagAttribute)) {
                throw new AsnException(222,
                    "Type validation error in SetOfAttributeValues.");
            }

            ((BagAttribute)values.get(i)).writeTo(_w);
        }

        // The elements are written into a separate writer so the wrapped result covers them all.
        _w.wrap(tag);
        w.write(_w.toByteArray());
    }

    @Override
    protected AsnParser newAttributeValue() {
        return new BagAttribute();
    }
}
