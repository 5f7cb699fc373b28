package DortaVio;

/**
 * Base of the SSH channel sessions: the channel id (the local channel number as a string), the
 * parent the session belongs to, its place in the parent ("path" and value), and the open, active,
 * closed and finished states of the channel on the connection.
 */
class SessionBase extends ByteSink implements SshChannel {

	/**
	 * Shared by all sessions. It is only incremented under the class lock.
	 */
	private static int sessionCounter = 0;

	private Container parent = null;
	private String sessionPath = "";
	private String sessionValue = "";
	private int sessionId;
	private String channelId = "";
	private int windowSize = 0;
	private int maxPacketSize = 0;
	private boolean active = false;
	private boolean closedFlag = false;
	private boolean eofReceived = false;
	private boolean channelFinished = false;

	SessionBase() {
		synchronized (SessionBase.class) {
			// The lock keeps ids unique across threads. The first session gets 1.
			sessionId = ++sessionCounter;
		}
	}

	SessionBase(Container parent, String path, String value) {
		this();
		this.parent = parent;
		// Null path or value becomes "", so the getters never return null.
		this.sessionPath = path == null ? "" : path;
		this.sessionValue = value == null ? "" : value;
		// The channel id starts as the value and is replaced by the channel number in init.
		this.channelId = this.sessionValue;
	}

	/** Sets the channel number and the window and packet sizes the channel is opened with. */
	public void init(int channelNumber, int windowSize, int maxPacketSize) {
		// "" + number turns the channel number into its decimal text, e.g. 7 becomes "7".
		this.channelId = "" + channelNumber;
		this.windowSize = windowSize;
		this.maxPacketSize = maxPacketSize;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getWindowSize() {
		return windowSize;
	}

	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getSessionPath() {
		return sessionPath;
	}

	public void setParent(Container parent) {
		this.parent = parent;
	}

	public Container getParent() {
		return parent;
	}

	/** Whether the channel is open on the connection. */
	public void setActive(boolean value) {
		active = value;
		// Reopening clears EOF and finished, so stale flags from an earlier channel do not carry
		// over. Deactivating leaves them as they were.
		if (value) {
			eofReceived = false;
			channelFinished = false;
		}
	}

	public boolean isActive() {
		return active;
	}

	public void setClosed(boolean value) {
		closedFlag = value;
	}

	public boolean isClosed() {
		return closedFlag;
	}

	/** Whether the server sent EOF on the channel. */
	public boolean isEof() {
		return eofReceived;
	}

	/** Whether the channel has been closed by both sides. */
	public boolean isFinished() {
		return channelFinished;
	}

	public void onChannelEof() {
		eofReceived = true;
	}

	public void onChannelClosed() {
		// A close from the connection marks the session inactive, closed and finished together.
		active = false;
		closedFlag = true;
		channelFinished = true;
	}

	/** Whether the session has an operation to run on the next tick; see ChannelBase. */
	public boolean hasPendingWork() {
		// The base session never has pending work.
		return false;
	}

	/** Runs the next step of a pending operation. */
	public void onTick() {
	}
}
