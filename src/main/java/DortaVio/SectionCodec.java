/*
 * Encodes and decodes a section made of a header, then a body or trailer chosen by the header's
 * variant, then a checksum and padding, all wrapped under tag 0x30.
 */
package DortaVio;

class SectionCodec extends EncodedElement {

	/* members */
	SectionHeader header;
	SectionBody body;
	SectionTrailer trailer;
	SectionChecksum checksum;
	SectionPadding padding;

	/*
	 * SectionCodec default ctor
	 *
	 */
	public SectionCodec() {
		super();
		header = new SectionHeader();
		body = new SectionBody();
		trailer = new SectionTrailer();
		checksum = new SectionChecksum();
		padding = new SectionPadding();
		tag = 0x30;
	}

	/*
	 * serialize this section
	 *
	 * @param dest EncodeBuffer
	 *
	 */
	public void serialize(EncodeBuffer dest) throws CipherStateException {
		// Parts are written to a scratch buffer first so their combined bytes can be wrapped with
		// the tag before being copied to dest.
		EncodeBuffer scratch = new EncodeBuffer();
		// serialize each part into the scratch buffer
		header.serialize(scratch);
		// Variant 0 writes the body, variant 2 the trailer, and any other variant neither.
		if (header.variant == 0)
			body.serialize(scratch);
		else if (header.variant == 2)
			trailer.serialize(scratch);
		checksum.serialize(scratch);
		padding.serialize(scratch);
		scratch.wrap(this.tag);
		dest.write(scratch.toByteArray());
	}

	/*
	 * parse
	 *
	 * @param soap byte[]
	 * @param offset int
	 *
	 * @return int
	 */
	protected int parse(byte[] soap, int offset) {
		// Each decode returns the next position; parsing stops at the first incomplete part and
		// returns the position reached, and decodeEnd runs only after every part is complete.
		int pos = header.decode(soap, offset);
		if (!header.complete)
			return pos;
		if (header.variant == 0) {
			pos = body.decode(soap, pos);
			if (!body.complete)
				return pos;
		} else if (header.variant == 2) {
			pos = trailer.decode(soap, pos);
			if (!trailer.complete)
				return pos;
		}
		pos = checksum.decode(soap, pos);
		if (!checksum.complete)
			return pos;
		pos = padding.decode(soap, pos);
		if (!padding.complete)
			return pos;
		pos = decodeEnd(soap, pos);
		return pos;
	}
}
