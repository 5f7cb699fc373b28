/*
 * ASN.1 SEQUENCE (tag 48) of two integers. encode writes both into a sub-writer and wraps them
 * under the tag. decode reads them in order and returns early at the first absent integer.
 */
package DortaVio;

class IntPairSequence extends AsnElement {
	AsnInteger first = new AsnInteger();
	AsnInteger second = new AsnInteger();

	public IntPairSequence() {
		tag = 48; // equal to a Sequence
	}

	@Override
	public void encode(AsnWriter out) throws CipherStateException {
		AsnWriter sub = new AsnWriter();

		first.encode(sub);
		second.encode(sub);

		sub.wrap(tag);
		out.write(sub.toByteArray());
	}

	@Override
	protected int decode(byte[] data, int index) {
		int p = first.decodeAt(data, index);
		if (!first.present) return p;
		p = second.decodeAt(data, p);
		if (!second.present) return p;

		return decodeRemaining(data, p);
	}

}
