package DortaVio;

/**
 * Object that represents a binary blob.
 * 
 */
public interface BlobHolder extends BinaryContainer {

	/**
	 * Returns this object's contents.
	 * 
	 * @return an array containing this object's data
	 */
	byte[] getData();

	/**
	 * Sets this object's contents.
	 * 
	 * @param data The new data.
	 */
	void setData(byte[] data);

}
