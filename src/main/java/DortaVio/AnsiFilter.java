package DortaVio;

import java.io.ByteArrayOutputStream;

/**
 * Removes ANSI terminal escape sequences (ECMA-48: CSI "ESC [" params final byte, OSC
 * "ESC ]" ... BEL or ST, and two-byte "ESC x" sequences) from terminal output. A sequence
 * split between two calls is kept and completed by the next call.
 */
class AnsiFilter implements DataFilter {

	private static final int ESC = 0x1b;

	private byte[] pending = new byte[0];

	public byte[] apply(byte[] data) {
		byte[] in = data;
		if (pending.length > 0) {
			in = new byte[pending.length + data.length];
			System.arraycopy(pending, 0, in, 0, pending.length);
			System.arraycopy(data, 0, in, pending.length, data.length);
			pending = new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		int i = 0;
		while (i < in.length) {
			int b = in[i] & 0xff;
			if (b != ESC) {
				out.write(b);
				i++;
				continue;
			}
			int end = sequenceEnd(in, i);
			if (end < 0) {
				pending = new byte[in.length - i];
				System.arraycopy(in, i, pending, 0, pending.length);
				break;
			}
			i = end;
		}
		return out.toByteArray();
	}

	/** The index after the escape sequence starting at start, or -1 when the data ends first. */
	private static int sequenceEnd(byte[] b, int start) {
		if (start + 1 >= b.length) {
			return -1;
		}
		int kind = b[start + 1] & 0xff;
		if (kind == '[') {
			for (int i = start + 2; i < b.length; i++) {
				int c = b[i] & 0xff;
				if (c >= 0x40 && c <= 0x7e) {
					return i + 1;
				}
			}
			return -1;
		}
		if (kind == ']') {
			for (int i = start + 2; i < b.length; i++) {
				int c = b[i] & 0xff;
				if (c == 0x07) {
					return i + 1;
				}
				if (c == ESC && i + 1 < b.length && b[i + 1] == '\\') {
					return i + 2;
				}
			}
			return -1;
		}
		if (kind == '(' || kind == ')') {
			return start + 3 <= b.length ? start + 3 : -1;
		}
		return start + 2;
	}
}
