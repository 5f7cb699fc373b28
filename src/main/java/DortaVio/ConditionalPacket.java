/*
 * Encodes and decodes a sequence under outer tag 0x30 made of six parts in fixed order; the fourth
 * and fifth parts are optional, under context tags 0xA0 and 0xA1. writeTo serializes the parts
 * into a scratch buffer, wraps it under the outer tag and writes the bytes out. parseFrom reads
 * the parts in the same order and returns the current offset at the first part that is not fully
 * parsed. It calls finishParse only after every part is done.
 */
package DortaVio;

class ConditionalPacket extends ByteSink {
	VersionElement first = new VersionElement();
	DigestAlgorithmSet second = new DigestAlgorithmSet();
	ContentInfo third = new ContentInfo();
	TaggedList fourth = new TaggedList();
	TaggedSet fifth = new TaggedSet();
	ElementList last = new ElementList();
	
	private boolean checkedFourth = false;
	private boolean checkedFifth = false;

	public ConditionalPacket() {
		tag = 0x30;
		fourth.tag = 0xA0;
		// The fifth part starts absent, so writeTo omits it until something marks it present.
		fifth.setPresent(false);
	}

	public ConditionalPacket(ContentInfo cinfo) {
		third = cinfo;
		tag = 0x30;
		fourth.tag = 0xA0;
		fifth.setPresent(false);
	}

	@Override
	public void writeTo(DataWriter out) throws AeadTagException {
		DataWriter buffer = new DataWriter();
		// The first element's value is set to 1 on every write, whatever it held before.
		first.value = 1;
		
		first.writeTo(buffer);
		second.writeTo(buffer);
		third.writeTo(buffer);
		
		if (fourth.isPresent()) {
			fourth.setTag(0xA0);
			fourth.writeTo(buffer);
		}
		if (fifth.isPresent()) {
			fifth.setTag(0xA1);
			fifth.writeTo(buffer);
		}

		last.writeTo(buffer);
		buffer.wrap(tag);
		out.write(buffer.toByteArray());
	}

	@Override
	protected int parseFrom(byte[] data, int offset) {
		offset = first.parse(data, offset);
		if (!first.parsed)
			return offset;

		offset = second.parse(data, offset);
		if (!second.parsed)
			return offset;

		offset = third.parse(data, offset);
		if (!third.parsed)
			return offset;

		// Presence of each optional part is decided only once per instance; with no byte left to
		// peek, the method returns early and leaves the checked flag unset.
		if (!checkedFourth) {
			if (offset >= data.length)
				return offset;

			readFourthFlag(data, offset);
		}

		if (fourth.isPresent()) {
			offset = fourth.parse(data, offset);
			if (!fourth.parsed)
				return offset;
		}

		if (!checkedFifth) {
			if (offset >= data.length)
				return offset;

			readFifthFlag(data, offset);
		}

		if (fifth.isPresent()) {
			offset = fifth.parse(data, offset);
			if (!fifth.parsed)
				return offset;
		}

		offset = last.parse(data, offset);
		if (!last.parsed)
			return offset;

		return finishParse(data, offset);
	}

	private void readFourthFlag(byte[] data, int offset) {
		if (peekTag(data, offset) == 0xA0) {
			fourth.setPresent(true);
		}
		else {
			fourth.setPresent(false);
		}

		checkedFourth = true;
	}

	private void readFifthFlag(byte[] data, int offset) {
		if (peekTag(data, offset) == 0xA1) {
			fifth.setPresent(true);
		}
		else {
			fifth.setPresent(false);
		}

		checkedFifth = true;
	}
}
