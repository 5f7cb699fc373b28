/*
 * Encodes a header then a body into a fresh inner encoder, caps it at this handler's limit (48
 * from the constructor) and writes its bytes in one call.
 */
package DortaVio;

class CascadeCodec extends BaseHandler {
	ByteCodec headerCodec = new ByteCodec();
	ByteCodec bodyCodec = new ByteCodec();

	public CascadeCodec() {
		limit = 48;
	}

	@Override
	public void writeTo(Encoder encoder) throws CipherException {
		Encoder ec;

		ec = new Encoder();
		this.headerCodec.writeTo(ec);
		this.bodyCodec.writeTo(ec);

		ec.setLimit(this.limit);
		encoder.write(ec.toBytes());
	}

	@Override
	protected int decodeOffset(byte[] source, int offset) {
		int saved = this.headerCodec.decode(source, offset);
		// An unfinished header or body stops decoding there; the tail is read only once both are
		// complete.
		if (!this.headerCodec.complete) {
			return saved;
		}
		saved = this.bodyCodec.decode(source, saved);
		if (!this.bodyCodec.complete) {
			return saved;
		}
		return decodeTail(source, saved);
	}
}
