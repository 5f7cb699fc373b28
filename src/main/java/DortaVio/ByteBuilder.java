package DortaVio;

import java.nio.charset.StandardCharsets;

/**
 * A growable byte buffer that is also used as a text buffer: text is kept as its UTF-8 bytes.
 */
public class ByteBuilder {
	private byte[] buffer;
	private int count;

	public ByteBuilder() {
		buffer = new byte[64];
	}

	private static byte[] bytesOf(String text) {
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	private void ensure(int capacity) {
		if (capacity > buffer.length) {
			byte[] grown = new byte[Math.max(capacity, buffer.length * 2)];
			System.arraycopy(buffer, 0, grown, 0, count);
			buffer = grown;
		}
	}

	// ------------------------------------------------------------ size and content

	public int length() {
		return count;
	}

	/** The internal buffer; its first {@link #length()} bytes are the content. */
	public byte[] getBuffer() {
		return buffer;
	}

	/** A copy of the content. */
	public byte[] toByteArray() {
		byte[] copy = new byte[count];
		System.arraycopy(buffer, 0, copy, 0, count);
		return copy;
	}

	public byte[] getBytes() {
		return toByteArray();
	}

	/** A copy of the content from the index on. */
	public byte[] bytesFrom(int index) {
		byte[] copy = new byte[count - index];
		System.arraycopy(buffer, index, copy, 0, copy.length);
		return copy;
	}

	public byte byteAt(int index) {
		return buffer[index];
	}

	public void clear() {
		count = 0;
	}

	public void reset() {
		count = 0;
	}

	// ------------------------------------------------------------ set and append

	public void set(byte[] data, int length) {
		count = 0;
		append(data, length);
	}

	public void set(byte[] data) {
		set(data, data == null ? 0 : data.length);
	}

	public void set(String text) {
		set(bytesOf(text));
	}

	public void setBytes(byte[] data) {
		set(data);
	}

	public void setString(String text) {
		set(text);
	}

	public void setText(String text) {
		set(text);
	}

	public void setValue(String text) {
		set(text);
	}

	public void append(byte[] data, int offset, int length) {
		if (data == null || length <= 0) {
			return;
		}
		ensure(count + length);
		System.arraycopy(data, offset, buffer, count, length);
		count += length;
	}

	public void append(byte[] data, int length) {
		append(data, 0, length);
	}

	public void append(byte[] data) {
		append(data, 0, data == null ? 0 : data.length);
	}

	public void appendAll(byte[] data) {
		append(data);
	}

	public void appendBytes(byte[] data, int length) {
		append(data, 0, length);
	}

	/** Appends one byte. */
	public void append(byte value) {
		ensure(count + 1);
		buffer[count++] = value;
	}

	/** Appends one byte (the low 8 bits of the value). */
	public void append(int value) {
		append((byte) value);
	}

	public void appendByte(byte value) {
		append(value);
	}

	public void append(String text) {
		append(bytesOf(text));
	}

	public void appendText(String text) {
		append(text);
	}

	/** Appends the decimal text of the number. */
	public void appendInt(int value) {
		append(Integer.toString(value));
	}

	// ------------------------------------------------------------ text view

	@Override
	public String toString() {
		return new String(buffer, 0, count, StandardCharsets.UTF_8);
	}

	public String getString() {
		return toString();
	}

	public String getText() {
		return toString();
	}

	public String toText() {
		return toString();
	}

	public String getValue() {
		return toString();
	}

	/** The content as a decimal number (0 when it is not one). */
	public int toInt() {
		try {
			return Integer.parseInt(toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean startsWith(String prefix) {
		return toString().startsWith(prefix);
	}

	public boolean endsWith(String suffix) {
		return toString().endsWith(suffix);
	}

	public boolean contentEquals(String text) {
		return toString().equals(text);
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof ByteBuilder) {
			return contentEquals(other.toString());
		}
		return other instanceof String && contentEquals((String) other);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/** The index of the text in the content, or -1. */
	public int find(String text) {
		return toString().indexOf(text);
	}

	public int indexOf(char c) {
		return toString().indexOf(c);
	}

	/** Removes the text from the start of the content when the content is exactly that text. */
	public boolean consumeIf(String text) {
		if (contentEquals(text)) {
			count = 0;
			return true;
		}
		return false;
	}

	/** Replaces every occurrence of the token in the text. */
	public void replaceToken(String token, String value) {
		set(toString().replace(token, value == null ? "" : value));
	}

	// ------------------------------------------------------------ cutting

	/** Removes the first bytes. */
	public void removeFirst(int length) {
		int n = Math.min(length, count);
		System.arraycopy(buffer, n, buffer, 0, count - n);
		count -= n;
	}

	/** Keeps the text between the start (inclusive) and end (exclusive) character indexes. */
	public void retain(int start, int end) {
		set(toString().substring(start, end));
	}

	/** Keeps the text from the character index on. */
	public void retainFrom(int start) {
		set(toString().substring(start));
	}

	public void trim() {
		set(toString().trim());
	}

	public void trimStart() {
		String s = toString();
		int i = 0;
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		set(s.substring(i));
	}

	public void trimEnd() {
		String s = toString();
		int i = s.length();
		while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) {
			i--;
		}
		set(s.substring(0, i));
	}

	/** Removes the quote character around the text, when it starts and ends with it. */
	public void unquote(char quote) {
		String s = toString();
		if (s.length() >= 2 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote) {
			set(s.substring(1, s.length() - 1));
		}
	}
}
