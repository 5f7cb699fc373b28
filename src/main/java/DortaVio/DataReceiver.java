package DortaVio;

/**
 * Receives the data arriving on a connection.
 */
interface DataReceiver {

	void receive(byte[] data) throws Exception;
}
