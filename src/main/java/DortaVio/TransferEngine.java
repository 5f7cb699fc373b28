package DortaVio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * FTP control connection behind TransferClient: connects and logs in, keeps the
 * current directory and the last reply code, and reports every server reply to
 * its callback.
 */
class TransferEngine {
	private final TransferCallback callback;
	private final Object owner;

	/** Set while the owning client is being constructed. */
	public boolean constructing = false;

	private String host = "";
	private int port = 21;
	private String username = "anonymous";
	private String password = "";
	private int timeout = 60;
	private int bufferSize = 8192;
	private String currentDirectory = "";
	private int replyCode = 0;

	private Socket socket = null;
	private BufferedReader reader = null;
	private OutputStream writer = null;

	public TransferEngine(TransferCallback callback, Object owner) throws UnknownCurveException {
		this.callback = callback;
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	/** Connects (true) or disconnects (false). */
	public void setActive(boolean active) throws UnknownCurveException {
		if (active && !isConnected()) {
			connect();
		}
		else if (!active && isConnected()) {
			disconnect();
		}
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int seconds) throws UnknownCurveException {
		if (seconds < 0) {
			throw new UnknownCurveException(101, "Invalid timeout: " + seconds);
		}
		this.timeout = seconds;
		if (socket != null) {
			try {
				socket.setSoTimeout(seconds * 1000);
			}
			catch (IOException e) {
				throw new UnknownCurveException(101, e.getMessage());
			}
		}
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int size) throws UnknownCurveException {
		if (size <= 0) {
			throw new UnknownCurveException(101, "Invalid buffer size: " + size);
		}
		this.bufferSize = size;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) throws UnknownCurveException {
		checkNotConnected("RemoteHost");
		this.host = host == null ? "" : host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) throws UnknownCurveException {
		checkNotConnected("RemotePort");
		if (port < 0 || port > 65535) {
			throw new UnknownCurveException(101, "Invalid port: " + port);
		}
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) throws UnknownCurveException {
		checkNotConnected("Password");
		this.password = password == null ? "" : password;
	}

	public int getReplyCode() {
		return replyCode;
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public String getCurrentDirectory() {
		return currentDirectory;
	}

	private void checkNotConnected(String property) throws UnknownCurveException {
		if (isConnected()) {
			throw new UnknownCurveException(102, "Cannot change " + property + " while connected.");
		}
	}

	/** Opens the control connection, logs in and reads the current directory. */
	public void connect() throws UnknownCurveException {
		if (isConnected()) {
			return;
		}
		if (host.length() == 0) {
			throw new UnknownCurveException(103, "RemoteHost is not set.");
		}
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout * 1000);
			socket.setSoTimeout(timeout * 1000);
			socket.setReceiveBufferSize(bufferSize);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			writer = socket.getOutputStream();
		}
		catch (IOException e) {
			closeSocket();
			throw new UnknownCurveException(104, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
		}
		try {
			expect(readReply(), 2);
			int code = command("USER " + username);
			if (code / 100 == 3) {
				code = command("PASS " + password);
			}
			expect(code, 2);
			readCurrentDirectory();
		}
		catch (UnknownCurveException e) {
			closeSocket();
			throw e;
		}
	}

	/** Changes the remote directory. */
	public void changeDirectory(String dir) throws UnknownCurveException {
		expect(command("CWD " + dir), 2);
		readCurrentDirectory();
	}

	/** Resolves a remote path against the current directory. */
	public String resolvePath(String path) throws UnknownCurveException {
		if (path == null || path.length() == 0) {
			return currentDirectory;
		}
		String full = path.startsWith("/") ? path
				: (currentDirectory.endsWith("/") ? currentDirectory : currentDirectory + "/") + path;
		StringBuilder sb = new StringBuilder();
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		for (String part : full.split("/")) {
			if (part.length() == 0 || part.equals(".")) {
				continue;
			}
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			}
			else {
				parts.add(part);
			}
		}
		for (String part : parts) {
			sb.append('/').append(part);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	/** Sends QUIT and closes the connection. */
	public void logout() throws UnknownCurveException {
		if (isConnected()) {
			try {
				command("QUIT");
			}
			finally {
				disconnect();
			}
		}
	}

	/** Closes the connection without logging out. */
	public void disconnect() throws UnknownCurveException {
		closeSocket();
		currentDirectory = "";
	}

	/** Logs out if connected. */
	public void close() throws UnknownCurveException {
		if (isConnected()) {
			logout();
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
		socket = null;
		reader = null;
		writer = null;
	}

	private void readCurrentDirectory() throws UnknownCurveException {
		int code = command("PWD");
		expect(code, 2);
		String text = lastReply;
		int a = text.indexOf('"');
		int b = text.lastIndexOf('"');
		if (a >= 0 && b > a) {
			currentDirectory = text.substring(a + 1, b).replace("\"\"", "\"");
		}
	}

	private String lastReply = "";

	private int command(String line) throws UnknownCurveException {
		if (!isConnected()) {
			throw new UnknownCurveException(105, "Not connected.");
		}
		try {
			writer.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			writer.flush();
		}
		catch (IOException e) {
			closeSocket();
			throw new UnknownCurveException(106, "Cannot send command: " + e.getMessage());
		}
		return readReply();
	}

	private int readReply() throws UnknownCurveException {
		try {
			String line = reader.readLine();
			if (line == null || line.length() < 3) {
				closeSocket();
				throw new UnknownCurveException(106, "Connection closed by the server.");
			}
			String code = line.substring(0, 3);
			StringBuilder text = new StringBuilder(line);
			if (line.length() > 3 && line.charAt(3) == '-') {
				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					text.append("\r\n").append(line);
					if (line.startsWith(code + " ")) {
						break;
					}
				}
			}
			replyCode = Integer.parseInt(code);
			lastReply = text.toString();
			callback.notifyMessage(replyCode, lastReply);
			return replyCode;
		}
		catch (IOException e) {
			closeSocket();
			throw new UnknownCurveException(106, "Cannot read reply: " + e.getMessage());
		}
		catch (NumberFormatException e) {
			throw new UnknownCurveException(106, "Invalid reply from the server.");
		}
	}

	private void expect(int code, int klass) throws UnknownCurveException {
		if (code / 100 != klass) {
			throw new UnknownCurveException(code, lastReply);
		}
	}
}
