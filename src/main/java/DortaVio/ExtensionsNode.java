/*
 * Encodes its ExtensionEntry items, in order, into one element wrapped with tag 48, and supplies
 * ExtensionEntry as the child type when parsing.
 */
package DortaVio;

class ExtensionsNode extends AttributeValueListBase {
    public ExtensionsNode() {
        tag = 48;
    }

    @Override
    public void writeExtensions(AsnWriter asnWriter) throws AsnException {
        AsnWriter sequenceWriter = new AsnWriter();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ExtensionEntry) {
                ((ExtensionEntry) items.get(i)).encode(sequenceWriter);
            } else {
                // An item of any other type stops encoding with error 222. Nothing reaches
                // asnWriter, because the append happens only after the loop.
                throw new AsnException(222, "Type validation error in Extensions.");
            }
        }
        sequenceWriter.wrapWithTag(tag);
        asnWriter.append(sequenceWriter.toByteArray());
    }

    @Override
    protected AsnParser createChild() {
        return new ExtensionEntry();
    }
}
