package DortaVio;

/**
 * Encoder component over AbstractCodec: holds the decoded and the encoded data and
 * converts one into the other in the selected format.
 */
class EncodingCodec extends AbstractCodec {
	private byte[] decodedData = new byte[0];
	private byte[] encodedData = new byte[0];

	public EncodingCodec(Object parent, Object lock) {
		super(parent, lock, FORMAT_BASE64);
		setLineLength(0);
	}

	public void setDecodedData(byte[] data, int offset, int length) {
		decodedData = new byte[length];
		System.arraycopy(data, offset, decodedData, 0, length);
	}

	public byte[] getDecodedData() {
		return decodedData;
	}

	public void setEncodedData(byte[] data, int offset, int length) {
		encodedData = new byte[length];
		System.arraycopy(data, offset, encodedData, 0, length);
	}

	public byte[] getEncodedData() {
		return encodedData;
	}

	/** Encodes the decoded data into the encoded data. */
	public void encode() throws CipherException {
		try {
			encodedData = encode(decodedData, false);
		}
		catch (RuntimeException e) {
			throw new CipherException(500, e.getMessage());
		}
	}

	/** Decodes the encoded data into the decoded data. */
	public void decode() throws CipherException {
		try {
			decodedData = decode(encodedData, false);
		}
		catch (RuntimeException e) {
			throw new CipherException(500, e.getMessage());
		}
	}
}
