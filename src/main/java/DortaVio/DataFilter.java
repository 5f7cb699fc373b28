package DortaVio;

/**
 * Changes the data received on a channel before it is processed.
 */
interface DataFilter {

	byte[] apply(byte[] data);
}
