/*
 * Runs an interactive shell over a session channel. On open, it optionally requests a
 * pseudo-terminal, starts a shell and, if an expected prompt is configured, pumps the owner's
 * events until input matches it. processState then takes each command through stage 0 (write the
 * command), stage 2 (wait for the expect match) and stage 3 (report completion and return to 0).
 * Incoming data is filtered and fed to processInput, which accumulates it, answers up to two
 * prompts and sets the expect-matched flag. ready decides whether processState makes one pass per
 * call or loops until completion.
 */
package DortaVio;

class TerminalChannel extends ChannelBase {
	
	private boolean usePty = true;

	private boolean forwardAgent = false;

	private int termWidth = 80;

	private int termHeight = 24;

	private byte[] ttyModes = DEFAULT_BYTES;

	private byte[] promptPattern1 = DEFAULT_BYTES;

	private byte[] promptResponse1 = DEFAULT_BYTES;
	
	private byte[] promptPattern2 = DEFAULT_BYTES;

	private byte[] promptResponse2 = DEFAULT_BYTES;

	/**
	 * Waiting and prompt answering happen only when this has bytes or expectString is non-empty.
	 */
	private byte[] expectBytes = DEFAULT_BYTES;

	private String termType = "vt100";

	private String expectString = "";

	private ByteMatcher matcher = new ByteMatcher();

	private DataFilter filter = null;

	public TerminalChannel(String sessionId) {
		super(sessionId);
	}

	public void setUsePty(boolean value) {
		this.usePty = value;
	}

	public void setForwardAgent(boolean value) {
		this.forwardAgent = value;
	}

	public void setTermWidth(int value) {
		this.termWidth = value;
	}

	public void setTermHeight(int value) {
		this.termHeight = value;
	}

	public void setTtyModes(byte[] value) {
		this.ttyModes = value;
	}

	public void setPromptPattern1(byte[] value) {
		this.promptPattern1 = value;
	}

	public void setPromptResponse1(byte[] value) {
		this.promptResponse1 = value;
	}

	public void setPromptPattern2(byte[] value) {
		this.promptPattern2 = value;
	}

	public void setPromptResponse2(byte[] value) {
		this.promptResponse2 = value;
	}

	public void setExpectBytes(byte[] value) {
		this.expectBytes = value;
	}

	public void setTermType(String value) {
		this.termType = value;
	}

	public void setExpectString(String value) {
		this.expectString = value;
	}

	public boolean isUsePty() {
		return usePty;
	}

	public boolean isForwardAgent() {
		return forwardAgent;
	}

	public int getTermWidth() {
		return termWidth;
	}

	public int getTermHeight() {
		return termHeight;
	}

	public byte[] getTtyModes() {
		return ttyModes;
	}

	public byte[] getPromptPattern1() {
		return promptPattern1;
	}

	public byte[] getPromptResponse1() {
		return promptResponse1;
	}
	
	public byte[] getPromptPattern2() {
		return promptPattern2;
	}

	public byte[] getPromptResponse2() {
		return promptResponse2;
	}
	
	public byte[] getExpectBytes() {
		return expectBytes;
	}

	public String getTermType() {
		return termType;
	}

	public String getExpectString() {
		return expectString;
	}

	public ByteMatcher getMatcher() {
		return matcher;
	}

	public void setFilter(DataFilter value) {
		filter = value;
	}

	public DataFilter getFilter() {
		return filter;
	}

	/**
	 * Restores the field defaults and clears the matcher; filter keeps its value.
	 */
	@Override
	public void reset() {
		usePty = true;
		forwardAgent = false;
		termWidth = 80;
		termHeight = 24;
		ttyModes = DEFAULT_BYTES;
		promptPattern1 = DEFAULT_BYTES;
		promptResponse1 = DEFAULT_BYTES;
		promptPattern2 = DEFAULT_BYTES;
		promptResponse2 = DEFAULT_BYTES;
		expectBytes = DEFAULT_BYTES;
		termType = "vt100";
		expectString = "";
		matcher.clear();
		super.reset();
	}

	@Override
	public void onOpen(MultiChannelSession session) {
		super.onOpen(session);
		if (usePty) {
			session.requestPty(this, termType, termWidth, termHeight, forwardAgent, StringUtils.bytesToString(ttyModes));
		}
		session.sendRequest((ChannelHandle) this, "shell", (String) null);
		// Blocks the caller, processing owner events until processInput reports a match, and skips
		// the wait when no expect value is set. Afterwards the flag, matcher and stage are reset,
		// so the first command starts from stage 0 with an empty buffer.
		if (expectBytes.length > 0 || expectString != null && expectString.length() > 0) {
			while (!isExpectMatched()) {
				owner.processEvents();
			}
		}
		setExpectMatched(false);
		getMatcher().clear();
		stage = 0;
	}

	@Override
	public void copyFrom(QuerySession other) {
		// Copies references, so both channels share the same matcher, filter and byte arrays.
		usePty = ((TerminalChannel) other).usePty;
		forwardAgent = ((TerminalChannel) other).forwardAgent;
		termWidth = ((TerminalChannel) other).termWidth;
		termHeight = ((TerminalChannel) other).termHeight;
		ttyModes = ((TerminalChannel) other).ttyModes;
		promptPattern1 = ((TerminalChannel) other).promptPattern1;
		promptResponse1 = ((TerminalChannel) other).promptResponse1;
		promptPattern2 = ((TerminalChannel) other).promptPattern2;
		promptResponse2 = ((TerminalChannel) other).promptResponse2;
		expectBytes = ((TerminalChannel) other).expectBytes;
		termType = ((TerminalChannel) other).termType;
		expectString = ((TerminalChannel) other).expectString;
		matcher = ((TerminalChannel) other).matcher;
		filter = ((TerminalChannel) other).filter;
		super.copyFrom(other);
	}

	@Override
	public void onTick() {
		// Only a ready channel advances on ticks; a channel that is not ready runs its whole cycle
		// inside one processState call.
		if (ready) {
			processState();
		}
	}

	/**
	 * When ready, each call makes one pass and returns, so a command may span several calls.
	 * Otherwise the loop repeats until stage 3; completion is then reported only if ready, and a
	 * recorded error is thrown at the end. For example, a non-ready channel writes its command,
	 * waits in stage 2 until the expect matches, and returns the session name.
	 */
	public String processState() throws SessionException {
		do {
			try {
				
				switch (stage) {

				case 0:
					// statusInfo is cleared only here, so an error stays recorded until the next
					// command is sent. A new session name is taken only when ready.
					if (!StringUtils.isEmpty(getCommand()))
					{
						statusInfo = null;
						if (ready)
							sessionName = owner.nextSessionName();
						
						byte optionsPayload[] = StringUtils.stringToBytes(getCommand());
						write(optionsPayload, 0, optionsPayload.length);
						stage = 2;
					}
					else if (!ready)
					{
						// A non-ready channel with no command completes at once, which ends the
						// loop.
						stage = 3;
					}
					
					break;
					
				case 2:
					if (expectBytes.length > 0 || expectString != null && expectString.length() > 0) {
						// When ready, events are processed once, and stage 2 is kept if nothing
						// matched yet, to be retried on a later tick. Otherwise this loops until
						// the match arrives.
						do {
							owner.processEvents();
						} while (!ready && !isExpectMatched());
						if (isExpectMatched()) {
							stage = 3;
						}
					} else {
						stage = 3;
					}
					
					break;

				}

			} catch (Exception ex) {
				// Any failure is reported and ends the command through stage 3, keeping the
				// exception in statusInfo for the completion report or the throw below.
				if (ex instanceof SessionException) {
					statusInfo = (SessionException)ex;
				} else {
					statusInfo = new SessionException(ex);
				}
				owner.reportError(sessionName, statusInfo.getCode(), statusInfo.getMessage());
				stage = 3;
			}
			if (stage == 3) {
				if (ready) {
					// Success reports code 0 with an empty message; the collected output is then
					// cleared.
					int code = statusInfo != null ? statusInfo.getCode() : 0;
					String message = statusInfo != null ? statusInfo.getMessage() : "";
					owner.reportComplete(sessionName, code, message, getOutput());
					setOutput("");
				}
				stage = 0;
				break;
			}
		} while (!ready);
		if (!ready) {
			if (statusInfo != null) {
				throw statusInfo;
			}
		}
		return sessionName;
	}

	@Override
	public void onData(byte[] bytes) {
		if (owner != null) {
			owner.dispatchData(sessionName, this, bytes);
		}
	}

	@Override
	public void processInput(byte[] bytes) {
		super.processInput(bytes);
		// Prompts are tested in order on the accumulated bytes before the expect match: a
		// first-pattern match sends only its response. The expect flag is updated only when
		// neither prompt matched, and the matcher is advanced with the new bytes afterwards.
		if (expectBytes.length > 0 || expectString != null && expectString.length() > 0) {
			matcher.append(bytes);
			if (matchesBytes(matcher.getBytes(), promptPattern1)) {
				send(withNewline(promptResponse1));
			} else if (matchesBytes(matcher.getBytes(), promptPattern2)) {
				send(withNewline(promptResponse2));
			}
			else {
				setExpectMatched(matchesBytes(matcher.getBytes(), expectBytes) || matchesPattern(matcher.getBytes(), expectString));
			}
			matcher.advance(bytes);
		}
	}

	@Override
	public void onChannelData(PacketBuffer data) {
		byte[] bytes = data.readBytes();
		if (filter != null) {
			bytes = filter.apply(bytes);
		}
		processInput(bytes);
	}

	@Override
	public void onExtendedData(PacketBuffer data) {
		int dataTypeCode = data.readInt();
		// Only extended data of type 1 is accepted, and it goes to onData for the owner rather
		// than to processInput. It therefore never counts toward prompts or the expect match;
		// other types are reported with code 304.
		if (dataTypeCode == 1) {
			byte[] bytes = data.readBytes();
			if (filter != null) {
				bytes = filter.apply(bytes);
			}
			onData(bytes);
		} else {
			String msg = "Unexpected channel extended data type: " + dataTypeCode + ".";
			owner.reportError(sessionName, 304, msg);
		}
	}

	/**
	 * Appends the line separator only when missing: yes becomes yes plus the separator, while text
	 * already ending in it is returned unchanged.
	 */
	private byte[] withNewline(byte[] value) {
		String str = StringUtils.bytesToString(value);
		if (!str.endsWith(getLineSeparator())) {
			str += getLineSeparator();
		}
		return StringUtils.stringToBytes(str);
	}

	/**
	 * An empty target never matches. On a miss, trailing spaces (0x20) are dropped and the match
	 * is retried, so output ending in $ followed by two spaces is retried as ending in $. A source
	 * made only of spaces is not retried.
	 */
	private boolean matchesBytes(byte[] source, byte[] target) {

		if (target.length <= 0) {
			return false;
		}
		
		boolean ret = ByteMatcher.matches(source, target);
		
		// retry without trailing spaces
		if (!ret)
		{
			int len = source.length;
			while (len > 0 && source[len - 1] == 0x20)
				len--;
			
			if (len > 0 && len < source.length)
			{
				byte[] filteredSource = new byte[len];
				System.arraycopy(source, 0, filteredSource, 0, len);
				ret = ByteMatcher.matches(filteredSource, target);
			}
		}
		
		return ret;
	}

	/**
	 * A null or empty expression never matches; otherwise a new RegexPattern is built on each call
	 * and tested against the bytes as a string.
	 */
	private boolean matchesPattern(byte[] source, String expr) {
		if (expr != null && expr.length() > 0) {
			return new RegexPattern(expr, 2).matches(StringUtils.bytesToString(source));
		}
		return false;
	}	
}
