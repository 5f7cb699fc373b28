package DortaVio;

/**
 * Shared byte array constants.
 */
final class ByteConstants {
	/** The empty byte array. */
	public static final byte[] EMPTY = new byte[0];

	private ByteConstants() {
	}
}
