/*
 * Encodes and decodes one structure under tag 48 built from a header, a body and a trailer in that
 * order; only the trailer takes settings.
 */
package DortaVio;

class CompositeCodec2 extends ByteSink {
	CodecHeader headerCodec = new CodecHeader();
	CodecBody bodyCodec = new CodecBody();
	CodecTrailer trailerCodec;

	public CompositeCodec2() {
		tag = 48;
		trailerCodec = new CodecTrailer();
	}

	public CompositeCodec2(CodecSettings settings) {
		tag = 48;
		trailerCodec = new CodecTrailer(settings);
	}

	@Override
	public void encode(DataWriter writer) throws AeadTagException {
		DataWriter buffer = new DataWriter();
		headerCodec.encode(buffer);
		bodyCodec.encode(buffer);
		trailerCodec.encode(buffer);
		buffer.wrap(tag);
		writer.write(buffer.toByteArray());
	}

	@Override
	protected int decode(byte[] data, int index) {
		// Each part parses from where the previous one stopped. The first part whose valid flag is
		// false ends decoding at that index; decodeTail runs only after all three succeed.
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
