/*
 * Encodes and decodes one structure under tag 48, made of a header, a body and a trailer in that
 * order; only the trailer can take parameters.
 */
package DortaVio;

class AlternateCodec extends AsnParser {
	AsnHeader headerCodec = new AsnHeader();
	AsnBody bodyCodec = new AsnBody();
	AsnTrailer trailerCodec;

	public AlternateCodec() {
		tag = 48;
		trailerCodec = new AsnTrailer();
	}

	public AlternateCodec(ByteWriter parameters) {
		tag = 48;
		trailerCodec = new AsnTrailer(parameters);
	}

	@Override
	public void writeTo(AsnWriter writer) throws AsnException {
		AsnWriter buffer = new AsnWriter();
		headerCodec.writeTo(buffer);
		bodyCodec.writeTo(buffer);
		trailerCodec.writeTo(buffer);
		// The parts are written to a scratch buffer first so they can be wrapped under the tag
		// before reaching the caller's writer.
		buffer.wrap(tag);
		writer.write(buffer.toByteArray());
	}

	@Override
	protected int readContent(byte[] data, int index) {
		// Parsing stops at the first part whose valid flag is false and returns the index it
		// reached; decodeTail runs only after all three succeed.
		int nextIndex = headerCodec.parse(data, index);
		if(!headerCodec.valid) {
			return nextIndex;
		}
		nextIndex = bodyCodec.parse(data, nextIndex);
		if(!bodyCodec.valid) {
			return nextIndex;
		}
		nextIndex = trailerCodec.parse(data, nextIndex);
		if(!trailerCodec.valid) {
			return nextIndex;
		}
		return decodeTail(data, nextIndex);
	}
}
