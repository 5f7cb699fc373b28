package DortaVio;

/**
 * Events of a data handle.
 */
public interface HandleEvents {

	/** A block of data was delivered; name is the handle's name, count the number of the block. */
	void onData(byte[] data, String name, int count);

	void onStatus(int statusType, String text);

	/** All data was delivered. */
	void onComplete();
}
