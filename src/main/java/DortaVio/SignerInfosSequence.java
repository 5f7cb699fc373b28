/*
 * ASN.1 SET (tag 49) of SignerInfo elements. encode writes every element into a sub-writer and
 * wraps them, failing with error 222 on any other element type. Decoding creates SignerInfo
 * elements through createElement.
 */
package DortaVio;

class SignerInfosSequence extends AsnSetOf {
	public SignerInfosSequence() {
		tag = 49; // equal to a Set
	}

	@Override
	public void encode(AsnWriter out) throws CipherStateException {
		AsnWriter sub = new AsnWriter();

		// write this set's elements
		for (int i = 0; i < elements.size(); i++) {
			if ((elements.get(i) instanceof SignerInfo)) {
				((SignerInfo) elements.get(i)).encode(sub);
			} else {
				throw new CipherStateException(222, "Type validation error in SignerInfos.");
			}
		}

		sub.wrap(tag);
		out.write(sub.toByteArray());
	}

	@Override
	protected AsnElement createElement() {
		return new SignerInfo();
	}
}
