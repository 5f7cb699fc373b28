/*
 * Holds three optional algorithm fields of a sequence with tag 0x30, each carried in an explicit
 * context tag [0], [1] or [2]. The constructor fills every field with a default and gives the
 * digest a fixed identifier, parseFields replaces only the fields found, and encode omits the
 * digest and signing fields while they still carry that identifier.
 */
package DortaVio;

/**
 * <code>SHA1AlgorithmParams ::= SEQUENCE @{<BR>
 *    digestAlgorithm [0] EXPLICIT AlgorithmIdentifier OPTIONAL,<BR>
 *    signingAlgorithm [1] EXPLICIT SigningAlgorithm OPTIONAL,<BR>
 *    extraParams [2] EXPLICIT AlgorithmIdentifier OPTIONAL<BR>
 *  @}</code>
 */
class Sha1AlgorithmParams extends BaseSequence {
	AlgorithmIdentifier digestAlgorithm;
	SigningAlgorithm signingAlgorithm;
	AlgorithmIdentifier extraParams;

	@Override
	protected void reset() {
	}

	public Sha1AlgorithmParams() {
		super();

		digestAlgorithm = new AlgorithmIdentifier();
		signingAlgorithm = new SigningAlgorithm();
		extraParams = new AlgorithmIdentifier();
		tag = 0x30;
		// This identifier is the default that encode compares against before writing either of the
		// first two fields.
		digestAlgorithm.identifier.oid = "1.3.14.3.2.26";
	}

	@Override
	protected int parseFields(byte[] toParse, int offset) {
		BaseHandler helper;

		// Fields are read only in the order [0], [1], [2]; a tag seen out of that order is not
		// consumed.
		if (peekTag(toParse, offset) == 0xA0) {
			helper = new BaseHandler();
			helper.setTag(0xA0);
			offset = helper.parseHeader(toParse, offset);
			digestAlgorithm = new AlgorithmIdentifier();
			// Only the contents inside the explicit wrapper are decoded, and the new object
			// replaces the default.
			digestAlgorithm.decode(helper.contents);
		}

		if (peekTag(toParse, offset) == 0xA1) {
			helper = new BaseHandler();
			helper.setTag(0xA1);
			offset = helper.parseHeader(toParse, offset);
			signingAlgorithm = new SigningAlgorithm();
			signingAlgorithm.decode(helper.contents);
		}

		if (peekTag(toParse, offset) == 0xA2) {
			helper = new BaseHandler();
			helper.setTag(0xA2);
			offset = helper.parseHeader(toParse, offset);
			extraParams = new AlgorithmIdentifier();
			extraParams.decode(helper.contents);
		}

		parsed = true;

		return offset;
	}

	@Override
	public void encode(Encoder enc)
		throws CipherException {
		Encoder parts;
		Encoder helper;

		parts = new Encoder();

		if (!digestAlgorithm.identifier.oid.equals("1.3.14.3.2.26")) {
			helper = new Encoder();
			digestAlgorithm.encode(helper);
			helper.writeTag(0xA0);
			parts.write(helper.toByteArray());
		}

		// The signing field is compared with the same identifier as the digest, and left out when
		// it matches.
		if (!signingAlgorithm.algorithm.identifier.oid.equals("1.3.14.3.2.26")) {
			helper = new Encoder();
			signingAlgorithm.encode(helper);
			helper.writeTag(0xA1);
			parts.write(helper.toByteArray());
		}

		// extraParams is written every time, even when it still holds the default from the
		// constructor.
		helper = new Encoder();
		extraParams.encode(helper);
		helper.writeTag(0xA2);
		parts.write(helper.toByteArray());

		// The parts are wrapped with the outer tag only after all fields are written, so the
		// header's length covers them all.
		parts.writeTag(tag);
		enc.write(parts.toByteArray());
	}
}
