/*
 * An ASN.1 SET whose elements must all be Pkcs12Attribute. Encoding throws on any other element
 * type, and parsing creates Pkcs12Attribute elements.
 */
package DortaVio;

class SetBlock extends BaseSet {
	public SetBlock() {
		tag = 0x31;
	}

	@Override
	public void encode(AsnWriter asn1) throws UnknownCurveException {
		AsnWriter content = new AsnWriter();
		for (int i = 0; i < elements.size(); i++) {
			if (!(elements.get(i) instanceof Pkcs12Attribute))
				throw new UnknownCurveException(222, "Type validation error in PKCS12AttrSet.");

			((Pkcs12Attribute) elements.get(i)).encode(content);
		}
		content.wrapWithTag(tag);
		asn1.write(content.toByteArray());
	}

	@Override
	protected AsnParser createElement() {
		return new Pkcs12Attribute();
	}
}
