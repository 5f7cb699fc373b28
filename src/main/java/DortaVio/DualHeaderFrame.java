/*
 * Holds a header and a trailer element and encodes them in that order into a temporary writer
 * before copying the collected bytes to the output. Decoding reads them in the same order, passing
 * each returned offset on to the next step.
 */
package DortaVio;

class DualHeaderFrame extends AsnElement {
	Element header = new Element();
	Element trailer = new Element();

	public DualHeaderFrame() {
		this.tag = 48;
	}

	@Override
	public void encode(AsnWriter output) {
		AsnWriter temp = new AsnWriter();
		this.header.encode(temp);
		this.trailer.encode(temp);
		temp.writeTag(this.tag);
		output.write(temp.toByteArray());
	}

	// Decodes the header, then the trailer, stopping as soon as one is not present.
	@Override
	protected int decodeContent(byte[] buffer, int offset) {
		int current = this.header.decode(buffer, offset);
		if (!this.header.decoded) {
			return current;
		} else {
			current = this.trailer.decode(buffer, current);
			// The rest is decoded only when both children were present, starting at the offset
			// after the trailer.
			return !this.trailer.decoded ? current : this.decodeRest(buffer, current);
		}
	}
}
