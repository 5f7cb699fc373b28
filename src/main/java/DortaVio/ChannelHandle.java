package DortaVio;

/**
 * Names a channel of an SSH connection by its local channel number (as a string).
 */
interface ChannelHandle {

	String getChannelId();
}
