/*
 * Encodes a SET OF digest algorithm identifiers: each element is encoded into a scratch encoder,
 * the whole is wrapped under tag 49, and the result is appended to enc. Any other element type
 * throws before enc is touched; createElement supplies new identifiers.
 */
package DortaVio;

/** DigestAlgorithmIdentifiers ::= SET OF DigestAlgorithmIdentifier */
class DigestAlgorithmSet extends SetOfBase {
	public DigestAlgorithmSet() {
		c = 49;
	}

	@Override
	public void encodeInto(Encoder enc) throws CipherException {
		Encoder vals = new Encoder();
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i) instanceof DigestAlgorithmIdentifier) {
				((DigestAlgorithmIdentifier) a.get(i)).encodeInto(vals);
			} else {
				throw new CipherException(222,
						"Type validation error in DigestAlgorithmIdentifiers.");
			}
		}

		vals.enclose(c);		
		enc.addBytes(vals.getBytes());
	}

	@Override
	protected EncodableElement createElement() {
		return new DigestAlgorithmIdentifier();
	}
}
