/*
 * Encodes and decodes a header, a body section and a trailing part, in that order, wrapped under
 * outer tag 0x30. parseFrom returns the offset reached at the first part not fully parsed, and
 * calls finishParse only after all three succeed.
 */
package DortaVio;

class TripleSectionPacket extends BaseHandler {
	VersionNumber header = new VersionNumber();
	SectionElement body = new SectionElement();
	BaseResetter trailer = new BaseResetter();

	public TripleSectionPacket() {
		tag = 0x30;
	}

	@Override
	public void writeTo(Encoder out) throws CipherException {
		Encoder buffer = new Encoder();
		header.writeTo(buffer);
		body.writeTo(buffer);
		trailer.writeTo(buffer);

		buffer.wrap(tag);
		out.write(buffer.toByteArray());
	}

	@Override
	protected int parseFrom(byte[] data, int offset) {
		offset = header.parse(data, offset);
		if (!header.parsed)
			return offset;

		offset = body.parse(data, offset);
		if (!body.parsed)
			return offset;

		offset = trailer.parse(data, offset);
		if (!trailer.parsed)
			return offset;

		return finishParse(data, offset);
	}
}
