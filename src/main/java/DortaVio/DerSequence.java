/*
 * Reads and writes a three-field DER sequence under tag 48: version, digest algorithms and
 * payload. Decoding walks the fields in that order and stops at the first one not fully decoded,
 * returning its position. End-of-contents is skipped only after all three are decoded.
 */
package DortaVio;

class DerSequence extends ByteSink {
	DerVersion version = new DerVersion();
	DerDigestAlgorithms digestAlgorithm = new DerDigestAlgorithms();
	DerPayload payload = new DerPayload();
	byte[] rawEncoding = null;
	
	public DerSequence() {
		super();
		tag = 48;
	}

	
	@Override
	public void encode(DataWriter w) throws AeadTagException {
		// A stored raw encoding is written verbatim, and the field objects are ignored.
		if (rawEncoding != null) {
			w.write(rawEncoding);
		} else {
			DataWriter encryptedData = new DataWriter();
			version.encode(encryptedData);
			digestAlgorithm.encode(encryptedData);
			payload.encode(encryptedData);
			// Identify the chunk as an T_SEQUENCE
			encryptedData.wrapTag(tag);

			w.write(encryptedData.toByteArray());
		}
	}


	@Override
	protected int decodeBody(byte[] reader, int pos) {
		pos = version.decode(reader, pos);
		if (!version.decoded) return pos;

		pos = digestAlgorithm.decode(reader, pos);
		if (!digestAlgorithm.decoded) return pos;

		pos = payload.decode(reader, pos);
		if (!payload.decoded) return pos;
		
		return skipEndOfContents(reader, pos);
	}

}
