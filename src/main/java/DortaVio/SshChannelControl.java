package DortaVio;

/**
 * What the session channels use of the SSH client that owns them (implemented by SshClient's
 * members): sending data, requests and EOF on their channel, waiting for the server, and
 * reporting the data and the end of their operations.
 */
interface SshChannelControl extends Container {

	void processEvents();

	void sendBytes(String handle, byte[] data, int offset, int length);

	void sendRequest(ChannelHandle channel, String request, String value);

	void sendEof(String handle);

	String nextSessionName();

	void dispatchData(String sessionName, SshChannel channel, byte[] data);

	void reportError(String sessionName, int code, String message);

	void reportComplete(String sessionName, int code, String message, String output);
}
