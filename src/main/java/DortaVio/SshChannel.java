package DortaVio;

/**
 * A session channel of an SshClient: it is told when the server sends EOF and closes it.
 */
interface SshChannel extends ChannelHandle {

	void onChannelEof();

	void onChannelClosed();

	boolean hasPendingWork();

	void onTick();
}
