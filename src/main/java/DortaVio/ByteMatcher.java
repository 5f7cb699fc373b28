package DortaVio;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes received on a terminal to find prompts: the current line (the bytes after
 * the last line feed) is kept, and a prompt matches when the collected bytes end with it.
 */
class ByteMatcher {

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public void append(byte[] data) {
		buffer.write(data, 0, data.length);
	}

	public byte[] getBytes() {
		return buffer.toByteArray();
	}

	/** Drops the complete lines, keeping the bytes after the last line feed. */
	public void advance(byte[] data) {
		byte[] all = buffer.toByteArray();
		int last = -1;
		for (int i = all.length - 1; i >= 0; i--) {
			if (all[i] == '\n') {
				last = i;
				break;
			}
		}
		if (last >= 0) {
			buffer.reset();
			buffer.write(all, last + 1, all.length - last - 1);
		}
	}

	public void clear() {
		buffer.reset();
	}

	/** True when source ends with target. */
	public static boolean matches(byte[] source, byte[] target) {
		if (target.length == 0 || source.length < target.length) {
			return false;
		}
		int off = source.length - target.length;
		for (int i = 0; i < target.length; i++) {
			if (source[off + i] != target[i]) {
				return false;
			}
		}
		return true;
	}
}
