/*
 * Decodes values of tag 4, either collecting their bytes in content or passing them to a
 * ByteWriter as they arrive. readContent is called with a buffer and an offset and returns where
 * it stopped; returning early means more data is needed, and the base class flags started, ready
 * and finished carry the progress between calls. Constructed values are split into segments by
 * findEnd and each segment's bytes are appended, while a primitive value is copied at once or
 * streamed in pieces.
 */
package DortaVio;

/**
 * Decodes a value with tag 4. The content is either collected or passed on in chunks to a
 * {@link ByteWriter}; constructed encodings are read segment by segment.
 */
class IndefiniteLengthDecoder extends BaseDecoder {

	/**
	 * When set, bytes go to this writer and content is not filled.
	 */
	ByteWriter filter = null;
	/**
	 * Bytes of a primitive value already streamed to the writer across calls; the chunked branch
	 * resets nothing itself.
	 */
	int processedCount = 0;

	public IndefiniteLengthDecoder() {
		super();
		tagNumber = 0x4;
	}

	public IndefiniteLengthDecoder(ByteWriter filter) {
		super();
		tagNumber = 0x4;

		this.filter = filter;
		processedCount = 0;
	}

	@Override
	public void encode(AsnWriter enc)
		throws AsnException {
		// An empty value is written as a bare header whose tag has bit 0x20 set instead of going
		// through the base encoder.
		if (content.length == 0) {
			AsnWriter helper = new AsnWriter();
			helper.setConstructed(false);
			helper.writeTag(tagNumber | 0x20);
			enc.write(helper.toByteArray());
		} else {
			super.encode(enc);
		}
	}

	@Override
	protected int readContent(byte[] inbuf, int offset) {
		int len;
		byte[] localbuf;

		if (started) {
			while (finished == false) {
				// ready is cleared before each findEnd, so a value still false afterwards counts
				// as an incomplete header and the current offset is returned to resume later.
				ready = false;
				len = findEnd(inbuf, offset);
				started = true;

				if (finished) {
					break;
				}

				if (ready == false) {
					ready = true;

					return offset;
				}

				if (finished) {
					break;
				}

				if ((flags > 0) && ((len + length) < inbuf.length)) {
					if (filter != null) {
						filter.writeBytes(inbuf, len, length);
					} else {
						// Without a writer, content is regrown by copying the old bytes and
						// appending the new segment.
						localbuf = StringUtils.copyOf(content);
						content = new byte[localbuf.length + length];
						System.arraycopy(localbuf, 0, content, 0, localbuf.length);
						System.arraycopy(inbuf, len, content, localbuf.length, length);
					}
				} else {
					return offset;
				}

				offset = len + length;
			}
		} else if (ready && ((offset + length) <= inbuf.length)) {
			// constructed encoding: the content is a series of nested segments
			if ((flags & 0x20) == 0x20) {
				// len marks the end of this constructed value; segments are read until it is
				// reached, and len is returned even if a segment was cut short.
				len = offset + length;

				while (finished == false) {
					if (offset >= len) {
						break;
					}

					ready = false;
					offset = findEnd(inbuf, offset);

					if (finished) {
						break;
					}

					if (offset > len) {
						break;
					}

					if (ready == false) {
						ready = true;

						break;
					}

					if (flags <= 0 || ((offset + length) > inbuf.length)) {
						break;
					}

					if (filter != null) {
						filter.writeBytes(inbuf, offset, length);
					} else {
						localbuf = StringUtils.copyOf(content);
						content = new byte[localbuf.length + length];
						System.arraycopy(localbuf, 0, content, 0, localbuf.length);
						System.arraycopy(inbuf, offset, content, localbuf.length, length);
					}

					offset += length;
				}

				finished = true;

				return len;
			}

			if (filter != null) {
				filter.writeBytes(inbuf, offset, length);
			} else {
				content = StringUtils.copyRange(inbuf, offset, length);
			}

			offset += length;
		} else if (ready && filter != null) {
			// Streams a value that is longer than the buffer: with length 10 and 4 bytes left, 4
			// are written and processedCount becomes 4; a next call with 8 bytes writes 6, reaches
			// 10 and goes on to decodeNext.
			int remaining = length - processedCount;
			int remainingInbuf = inbuf.length - offset;
			int count = Math.min(remaining, remainingInbuf);

			filter.writeBytes(inbuf, offset, count);

			offset += count;
			processedCount += count;
			if (processedCount < length) {
				return offset;
			}
		} else {
			return offset;
		}

		return decodeNext(inbuf, offset);
	}
}
