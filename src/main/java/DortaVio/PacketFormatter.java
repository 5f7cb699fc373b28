package DortaVio;

/**
 * Formats an SSH packet for the log: the readable text of its bytes (other bytes as '.'), or with
 * verbose output a hex dump of 16 bytes a line with offsets. Log option 1 adds the packet length.
 */
final class PacketFormatter {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private PacketFormatter() {
	}

	public static String format(PacketBuffer packet, boolean withCrLF, boolean verbose, int logOptions) {
		byte[] b = packet.toByteArray();
		String eol = withCrLF ? "\r\n" : "\n";
		StringBuilder sb = new StringBuilder();
		if ((logOptions & 1) != 0) {
			sb.append("Length: ").append(b.length).append(eol);
		}
		if (!verbose) {
			for (int i = 0; i < b.length; i++) {
				int c = b[i] & 0xff;
				sb.append(c >= 0x20 && c < 0x7f ? (char) c : '.');
			}
			return sb.toString();
		}
		for (int line = 0; line < b.length; line += 16) {
			String off = Integer.toHexString(line);
			for (int k = off.length(); k < 8; k++) {
				sb.append('0');
			}
			sb.append(off).append("  ");
			for (int i = line; i < line + 16; i++) {
				if (i < b.length) {
					sb.append(HEX[(b[i] >> 4) & 0xf]).append(HEX[b[i] & 0xf]).append(' ');
				}
				else {
					sb.append("   ");
				}
			}
			sb.append(' ');
			for (int i = line; i < line + 16 && i < b.length; i++) {
				int c = b[i] & 0xff;
				sb.append(c >= 0x20 && c < 0x7f ? (char) c : '.');
			}
			sb.append(eol);
		}
		return sb.toString();
	}
}
