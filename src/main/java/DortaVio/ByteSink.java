package DortaVio;

/**
 * Base of the DER elements that are parsed incrementally and written to a {@link DataWriter}:
 * a tag and length header, then the content. A subclass for a constructed element (a SEQUENCE of
 * elements) overrides one of the content parsing methods and one of the writing methods; the
 * others lead to it, so that callers may use any of the names. Plain elements keep their raw
 * content ({@link #contents}), which {@link #write(byte[], int, int)} also fills.
 */
public class ByteSink {
	/** The tag of the element (the same value under the names the subclasses use). */
	int tag = 0x30;
	int expectedTag = 0x30;
	int OPTION_65536 = 0x30;
	int blockSize = 0x30;
	private int syncedTag = 0x30;

	/** The raw content and its length. */
	byte[] contents = new byte[0];
	int length;

	/** Whether the parsed tag must match the tag of the element. */
	boolean verify = true;

	/** Set once the whole element is parsed (the same value under several names). */
	boolean finished;
	boolean complete;
	boolean done;
	boolean parsed;
	boolean decoded;
	boolean valid;

	/** The tag read from the data. */
	int tagByte;
	boolean headerRead;
	boolean indefinite;

	private static final int WRITE_ALIASES = 4;
	private static final int PARSE_ALIASES = 7;
	private boolean inWrite;
	private boolean inParse;

	public ByteSink() {
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	/** The tag of the element: the name changed last wins. */
	int getTag() {
		int t = syncedTag;
		if (tag != syncedTag) {
			t = tag;
		} else if (expectedTag != syncedTag) {
			t = expectedTag;
		} else if (OPTION_65536 != syncedTag) {
			t = OPTION_65536;
		} else if (blockSize != syncedTag) {
			t = blockSize;
		}
		syncedTag = tag = expectedTag = OPTION_65536 = blockSize = t;
		return t;
	}

	/** The tag byte at the offset, or -1 past the end of the data. */
	protected int peekTag(byte[] data, int offset) {
		return offset < data.length ? data[offset] & 0xFF : -1;
	}

	/** Appends raw bytes to the content of the element. */
	public void write(byte[] data, int offset, int count) {
		byte[] joined = new byte[contents.length + count];
		System.arraycopy(contents, 0, joined, 0, contents.length);
		System.arraycopy(data, offset, joined, contents.length, count);
		contents = joined;
		length = joined.length;
	}

	// ------------------------------------------------------------------ writing

	public void writeTo(DataWriter writer) throws AeadTagException {
		nextWrite(0, writer);
	}

	public void encodeTo(DataWriter writer) throws AeadTagException {
		nextWrite(1, writer);
	}

	public void encode(DataWriter writer) throws AeadTagException {
		nextWrite(2, writer);
	}

	public void encodeValue(DataWriter writer) throws AeadTagException {
		nextWrite(3, writer);
	}

	/** Runs the writing name after the given one (or the first one, for a call from outside). */
	private void nextWrite(int index, DataWriter writer) {
		int next = inWrite ? index + 1 : 0;
		boolean saved = inWrite;
		inWrite = true;
		try {
			switch (next) {
				case 0: writeTo(writer); break;
				case 1: encodeTo(writer); break;
				case 2: encode(writer); break;
				case 3: encodeValue(writer); break;
				default: writer.writeElement(contents, getTag()); break;
			}
		} finally {
			inWrite = saved;
		}
	}

	// ------------------------------------------------------------------ parsing

	/**
	 * Parses the element from the data at the offset; returns the offset after what was read.
	 * When the data ends before the element, the flags stay false and a later call goes on.
	 */
	public int parse(byte[] data, int offset) {
		if (done) {
			return offset;
		}
		if (!headerRead) {
			offset = readHeader(data, offset);
			if (!headerRead) {
				return offset;
			}
			if (verify && (tagByte & ~0x20) != (getTag() & ~0x20)) {
				throw new AeadTagException(222, "ASN type mismatch. Expected: " + getTag() + " Found: " + tagByte);
			}
			if (!verify) {
				tag = tagByte;
				getTag();
			}
			if (!indefinite && length == 0) {
				contents = new byte[0];
				decodeBody();
				return markDone(offset);
			}
		}
		return nextParse(-1, data, offset);
	}

	/** Parses the element from the data at the offset (as {@link #parse}). */
	public int scan(byte[] data, int offset) {
		return parse(data, offset);
	}

	/** Parses the whole element; an error when the data ends before it. */
	public void parseAll(byte[] data) {
		parse(data, 0);
		if (!done) {
			throw new AeadTagException(447, "No more data.");
		}
	}

	private int readHeader(byte[] data, int offset) {
		if (data.length - offset < 2) {
			return offset;
		}
		int start = offset;
		tagByte = data[offset++] & 0xFF;
		if ((tagByte & 0x1F) == 0x1F) {
			throw new AeadTagException(305, "Unsupported version.");
		}
		int b = data[offset++] & 0xFF;
		if ((b & 0x80) != 0) {
			int count = b & 0x7F;
			if (count == 0) {
				indefinite = true;
				headerRead = true;
				return offset;
			}
			if (count > 4) {
				throw new AeadTagException(446, "Error decoding.");
			}
			if (offset + count > data.length) {
				return start;
			}
			int len = 0;
			for (int i = 0; i < count; i++) {
				len = (len << 8) | (data[offset++] & 0xFF);
			}
			length = len;
		} else {
			length = b;
		}
		headerRead = true;
		return offset;
	}

	protected int process(byte[] data, int offset) {
		return nextParse(0, data, offset);
	}

	protected int parseFields(byte[] data, int offset) {
		return nextParse(1, data, offset);
	}

	protected int parseFrom(byte[] data, int offset) {
		return nextParse(2, data, offset);
	}

	protected int decodeContent(byte[] data, int offset) {
		return nextParse(3, data, offset);
	}

	protected int decodeBody(byte[] data, int offset) {
		return nextParse(4, data, offset);
	}

	protected int decode(byte[] data, int offset) {
		return nextParse(5, data, offset);
	}

	protected int scanBytes(byte[] data, int offset) {
		return nextParse(6, data, offset);
	}

	/** Runs the content parsing name after the given one (or the first one, for a call from parse). */
	private int nextParse(int index, byte[] data, int offset) {
		if (!inParse && !headerRead && !done) {
			// a content name called on a field from outside: parse the whole element
			return parse(data, offset);
		}
		int next = inParse ? index + 1 : 0;
		boolean saved = inParse;
		inParse = true;
		try {
			switch (next) {
				case 0: return process(data, offset);
				case 1: return parseFields(data, offset);
				case 2: return parseFrom(data, offset);
				case 3: return decodeContent(data, offset);
				case 4: return decodeBody(data, offset);
				case 5: return decode(data, offset);
				case 6: return scanBytes(data, offset);
				default: return readContent(data, offset);
			}
		} finally {
			inParse = saved;
		}
	}

	/** Reads the raw content once all of it is in the data. */
	private int readContent(byte[] data, int offset) {
		if (indefinite) {
			throw new AeadTagException(702, "Not implemented.");
		}
		if (offset + length > data.length) {
			return offset;
		}
		contents = new byte[length];
		System.arraycopy(data, offset, contents, 0, length);
		decodeBody();
		return markDone(offset + length);
	}

	/** Called once the raw content of a plain element is read. */
	protected void decodeBody() {
	}

	/** Completes the element from its raw content. */
	public void finishParse() {
		decodeBody();
		markDone(0);
	}

	private int markDone(int offset) {
		finished = complete = done = parsed = decoded = valid = true;
		return offset;
	}

	/**
	 * Ends the content of a constructed element: skips the end-of-contents octets of an
	 * indefinite length and marks the element parsed.
	 */
	public int skipEndOfContents(byte[] data, int offset) {
		if (indefinite) {
			if (offset + 1 >= data.length) {
				return offset;
			}
			if (data[offset] != 0 || data[offset + 1] != 0) {
				throw new AeadTagException(446, "Error decoding.");
			}
			offset += 2;
		}
		return markDone(offset);
	}

	protected int finishParse(byte[] data, int offset) {
		return skipEndOfContents(data, offset);
	}

	protected int parseRemainder(byte[] data, int offset) {
		return skipEndOfContents(data, offset);
	}

	protected int decodeRest(byte[] data, int offset) {
		return skipEndOfContents(data, offset);
	}

	protected int decodeTail(byte[] data, int offset) {
		return skipEndOfContents(data, offset);
	}

	protected int finish(byte[] data, int offset) {
		return skipEndOfContents(data, offset);
	}

	protected int finishScan(byte[] data, int offset) {
		return skipEndOfContents(data, offset);
	}
}
