package DortaVio;

/**
 * An exec channel (RFC 4254 6.5): runs one command on the server, sends the kept standard input,
 * passes the output on as data and ends with the exit status. The server closes the channel when
 * the command ends, so each command attaches the channel again.
 */
class ExecChannel extends ChannelBase {

	public ExecChannel(String sessionId) {
		super(sessionId);
	}

	/**
	 * Runs the command. Without ready it waits for the command to end; with ready it returns the
	 * operation name at once and the end is reported on a later tick.
	 */
	public String execute() {
		if (StringUtils.isEmpty(getCommand())) {
			return "";
		}
		sessionName = owner.nextSessionName();
		setOutput("");
		statusInfo = null;
		try {
			owner.sendRequest(this, "exec", getCommand());
			sendPendingInput();
		}
		catch (RuntimeException ex) {
			statusInfo = ex instanceof SessionException ? (SessionException) ex : new SessionException(ex);
			owner.reportError(sessionName, statusInfo.getCode(), statusInfo.getMessage());
			if (!ready) {
				throw statusInfo;
			}
			return sessionName;
		}
		stage = 2;
		if (ready) {
			return sessionName;
		}
		while (!isDone()) {
			owner.processEvents();
		}
		complete();
		return sessionName;
	}

	private boolean isDone() {
		return isFinished() || (hasExited() && isEof());
	}

	private void complete() {
		stage = 0;
		int code = statusInfo != null ? statusInfo.getCode() : getExitStatus();
		String message = statusInfo != null ? statusInfo.getMessage()
			: "The command ended with exit status " + getExitStatus() + ".";
		owner.reportComplete(sessionName, code, message, getOutput());
	}

	@Override
	public void onTick() {
		super.onTick();
		if (ready && stage == 2 && isDone()) {
			complete();
		}
	}

	/** Sends EOF: the command's standard input ends. */
	public void closeStdIn() {
		if (owner != null && isActive()) {
			owner.sendEof(getChannelId());
		}
	}
}
