package DortaVio;

/**
Provides an object interface for receiving block data.
*/
public interface BlockConsumer
{
	/**
	This method will be called for each block of data.
	*/
	boolean accept(byte[] buffer, int offset, int count) throws Exception;
}
