package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Base of the channels of a MultiChannelSession (shell, exec, SCP, SFTP): the command and its
 * output text, the prompt state, standard input (kept until attached, or read from a file), the
 * command EOL, and the bytes received for the protocols that read the channel as a stream.
 * Operations started with ready set (the "new channel" operations) run on the next tick.
 */
class ChannelBase extends QuerySession implements CommandChannel {

	public static final byte[] DEFAULT_BYTES = new byte[0];

	protected SessionException statusInfo = null;

	private String command = "";
	private StringBuffer output = new StringBuffer();
	private boolean expectMatched = false;
	private boolean usePixel = false;
	private String commandEol = "\n";
	private String stdInFile = "";
	private byte[] pendingData = null;
	private boolean exited = false;
	private int exitStatus = -1;
	private ByteArrayOutputStream inbound = new ByteArrayOutputStream();
	private byte[] inboundBytes = DEFAULT_BYTES;
	private int inboundPos = 0;
	/** An operation to run on the next tick (see hasPendingWork). */
	protected Runnable pendingAction = null;

	public ChannelBase(String sessionId) {
		super(sessionId);
	}

	public void setCommand(String value) {
		command = value == null ? "" : value;
	}

	public String getCommand() {
		return command;
	}

	public String getOutput() {
		return output.toString();
	}

	public void setOutput(String value) {
		output.setLength(0);
		if (value != null) {
			output.append(value);
		}
	}

	/** The text received so far. */
	public String getText() {
		return output.toString();
	}

	public boolean isExpectMatched() {
		return expectMatched;
	}

	public void setExpectMatched(boolean value) {
		expectMatched = value;
	}

	public boolean isUsePixel() {
		return usePixel;
	}

	public void setUsePixel(boolean value) {
		usePixel = value;
	}

	public String getCommandEol() {
		return commandEol;
	}

	public void setCommandEol(String value) {
		commandEol = value == null ? "" : value;
	}

	/** The line ending added to commands and prompt answers. */
	public String getLineSeparator() {
		return commandEol;
	}

	public void setStdInFile(String path) {
		stdInFile = path == null ? "" : path;
	}

	public String getStdInFile() {
		return stdInFile;
	}

	public void setPendingData(byte[] data) {
		pendingData = data;
	}

	public byte[] getPendingData() {
		return pendingData;
	}

	public boolean hasExited() {
		return exited;
	}

	public int getExitStatus() {
		return exitStatus;
	}

	/** Sends data on the channel. */
	@Override
	public void write(byte[] data, int offset, int count) {
		if (owner == null) {
			throw new SessionException(1020, "The channel is not attached.");
		}
		owner.sendBytes(getChannelId(), data, offset, count);
	}

	public void send(byte[] data) {
		write(data, 0, data.length);
	}

	public void sendData(byte[] data, int offset, int length) {
		write(data, offset, length);
	}

	/** Sends the kept standard input: the StdInFile contents, else the pending data. */
	protected void sendPendingInput() {
		byte[] data = pendingData;
		if (stdInFile.length() > 0) {
			try {
				data = Files.readAllBytes(Paths.get(stdInFile));
			}
			catch (IOException e) {
				throw new SessionException(e, 1101, "Cannot read StdInFile " + stdInFile + ": " + e.getMessage());
			}
		}
		if (data != null && data.length > 0) {
			write(data, 0, data.length);
		}
		pendingData = null;
	}

	public void copyFrom(QuerySession other) {
		if (other instanceof ChannelBase) {
			ChannelBase o = (ChannelBase) other;
			command = o.command;
			usePixel = o.usePixel;
			commandEol = o.commandEol;
			stdInFile = o.stdInFile;
			pendingData = o.pendingData;
		}
	}

	@Override
	public void reset() {
		command = "";
		output.setLength(0);
		expectMatched = false;
		usePixel = false;
		commandEol = "\n";
		stdInFile = "";
		pendingData = null;
		exited = false;
		exitStatus = -1;
		pendingAction = null;
		clearInput();
		super.reset();
		statusInfo = null;
	}

	public void clear() {
		reset();
	}

	/** The channel has been opened (called through onInit). */
	public void onOpen(MultiChannelSession session) {
		exited = false;
		exitStatus = -1;
		expectMatched = false;
		statusInfo = null;
		clearInput();
	}

	@Override
	public void onInit() {
		onOpen(owner);
	}

	@Override
	public boolean hasPendingWork() {
		return pendingAction != null;
	}

	@Override
	public void onTick() {
		Runnable action = pendingAction;
		if (action != null) {
			pendingAction = null;
			action.run();
		}
	}

	/** Reports the end of the channel's pending operation (with the status set, if any). */
	@Override
	public void onDetach() {
		pendingAction = null;
		if (owner != null && sessionName.length() > 0) {
			int code = statusInfo != null ? statusInfo.getCode() : 0;
			String message = statusInfo != null ? statusInfo.getMessage() : "";
			if (code == 0 && super.statusInfo != null) {
				code = super.statusInfo.getCode();
				message = super.statusInfo.getMessage();
			}
			owner.notifyStatusCode(sessionName, code, message, code);
		}
		stage = 0;
	}

	/** The channel has been closed: it is attached again by the next operation. */
	@Override
	public void onFinish() {
		attached = false;
	}

	/** Data for the operation of the channel. */
	public void onData(byte[] bytes) {
		if (owner != null) {
			owner.dispatchData(sessionName, this, bytes);
		}
	}

	/** Received bytes: kept as the output text and passed on as data. */
	public void processInput(byte[] bytes) {
		output.append(StringUtils.bytesToString(bytes));
		onData(bytes);
	}

	/** Channel data: an SSH string. */
	public void onChannelData(PacketBuffer data) {
		processInput(data.readBytes());
	}

	/** Extended channel data: the type (1 is stderr), then an SSH string. */
	public void onExtendedData(PacketBuffer data) {
		data.readInt();
		byte[] bytes = data.readBytes();
		if (owner != null) {
			owner.onChannelExtendedData(sessionName, this, bytes);
		}
	}

	@Override
	public void onEvent(PacketBuffer rowBuffer) {
		onChannelData(rowBuffer);
	}

	@Override
	public void onResult(PacketBuffer resultBuffer) {
		onExtendedData(resultBuffer);
	}

	/** A request of the server on the channel: exit-status and exit-signal end the command. */
	@Override
	public void onRequest(String operation, PacketBuffer rowBuffer, boolean[] blockSignal) {
		if ("exit-status".equals(operation)) {
			rowBuffer.readByte();
			exitStatus = rowBuffer.readInt();
			exited = true;
			blockSignal[0] = true;
		}
		else if ("exit-signal".equals(operation)) {
			rowBuffer.readByte();
			String signal = rowBuffer.readString();
			exited = true;
			statusInfo = new SessionException(exitStatus, "The command was ended by signal " + signal + ".");
			blockSignal[0] = true;
		}
	}

	/*------------- Received bytes as a stream (SCP, SFTP) --------------*/

	/** Keeps received bytes to be read with readInput. */
	protected void keepInput(byte[] bytes) {
		inbound.write(bytes, 0, bytes.length);
	}

	protected void clearInput() {
		inbound.reset();
		inboundBytes = DEFAULT_BYTES;
		inboundPos = 0;
	}

	private int available() {
		return inboundBytes.length - inboundPos + inbound.size();
	}

	/** Reads count received bytes, waiting for the server as needed. */
	protected byte[] readInput(int count) {
		while (available() < count) {
			if (isFinished() || isEof()) {
				throw new SessionException(1020, "The channel was closed by the server.");
			}
			owner.processEvents();
		}
		if (inboundBytes.length - inboundPos < count) {
			byte[] merged = new byte[inboundBytes.length - inboundPos + inbound.size()];
			System.arraycopy(inboundBytes, inboundPos, merged, 0, inboundBytes.length - inboundPos);
			byte[] more = inbound.toByteArray();
			System.arraycopy(more, 0, merged, inboundBytes.length - inboundPos, more.length);
			inbound.reset();
			inboundBytes = merged;
			inboundPos = 0;
		}
		byte[] r = new byte[count];
		System.arraycopy(inboundBytes, inboundPos, r, 0, count);
		inboundPos += count;
		return r;
	}

	protected int readInputByte() {
		return readInput(1)[0] & 0xff;
	}

	/** Reads a line ending with LF (the LF is dropped). */
	protected String readInputLine() {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = readInputByte()) != '\n') {
			sb.append((char) b);
		}
		return sb.toString();
	}
}
