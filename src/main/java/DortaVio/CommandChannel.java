package DortaVio;

/**
 * A channel that runs commands (shell or exec): its standard input can be written, kept until
 * the channel is attached, or read from a file, and commands end with the command EOL.
 */
interface CommandChannel {

	boolean isAttached();

	void sendData(byte[] data, int offset, int length);

	void setPendingData(byte[] data);

	String getCommandEol();

	void setCommandEol(String value);

	void setStdInFile(String path);
}
