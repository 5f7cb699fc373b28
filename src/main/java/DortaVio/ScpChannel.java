package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SCP transfer over an exec channel: "scp -f" sends the remote files to us (download) and
 * "scp -t" receives ours (upload). Records are "C<mode> <size> <name>", "D<mode> 0 <name>",
 * "E" and "T<mtime> 0 <atime> 0", each answered by a zero byte; 1 is a warning, 2 an error.
 */
class ScpChannel extends ChannelBase {

	private boolean option = true;
	private boolean download = true;
	private boolean recursive = false;
	private boolean ignoreWarning = false;
	private boolean preserveFileTime = false;
	private String directory = "";
	private String remotePath = "";
	private String remoteFile = "";
	private String localFile = "";
	private String dirPermissions = "0755";
	private String currentPath = "";
	private String lastModifiedTime = "";
	private String lastAccessedTime = "";
	private int responseWindow = 0;
	private InputStream uploadStream = null;
	private OutputStream downloadStream = null;

	public ScpChannel(String sessionId) {
		super(sessionId);
	}

	public void setDirectory(String value) { directory = value == null ? "" : value; }
	public String getCurrentPath() { return currentPath; }
	/** Whether existing local files may be overwritten. */
	public void setOption(boolean value) { option = value; }
	public boolean isOption() { return option; }
	public void setRemotePath(String value) { remotePath = value == null ? "" : value; }
	public String getRemotePath() { return remotePath; }
	public void setRemoteFile(String value) { remoteFile = value == null ? "" : value; }
	public String getRemoteFile() { return remoteFile; }
	public void setLocalFile(String value) { localFile = value == null ? "" : value; }
	public String getLocalFile() { return localFile; }
	public boolean isRecursive() { return recursive; }
	public void setRecursive(boolean value) { recursive = value; }
	public String getDirPermissions() { return dirPermissions; }
	public void setDirPermissions(String value) { dirPermissions = value == null || value.length() == 0 ? "0755" : value; }
	public boolean isIgnoreWarning() { return ignoreWarning; }
	public void setIgnoreWarning(boolean value) { ignoreWarning = value; }
	/** The server response window setting; the answers are waited for with the client's timeout. */
	public int getResponseWindow() { return responseWindow; }
	public void setResponseWindow(int value) { responseWindow = value; }
	public String getLastModifiedTime() { return lastModifiedTime; }
	public String getLastAccessedTime() { return lastAccessedTime; }
	public boolean isPreserveFileTime() { return preserveFileTime; }
	public void setPreserveFileTime(boolean value) { preserveFileTime = value; }
	public OutputStream getDownloadStream() { return downloadStream; }
	public InputStream getUploadStream() { return uploadStream; }
	public void setOutputStream(OutputStream value) { downloadStream = value; }
	public void setInputStream(InputStream value) { uploadStream = value; }
	public void setDownload(boolean value) { download = value; }

	@Override
	public void copyFrom(QuerySession other) {
		super.copyFrom(other);
		if (other instanceof ScpChannel) {
			ScpChannel o = (ScpChannel) other;
			option = o.option;
			recursive = o.recursive;
			ignoreWarning = o.ignoreWarning;
			preserveFileTime = o.preserveFileTime;
			directory = o.directory;
			remotePath = o.remotePath;
			remoteFile = o.remoteFile;
			localFile = o.localFile;
			dirPermissions = o.dirPermissions;
			responseWindow = o.responseWindow;
			uploadStream = o.uploadStream;
			downloadStream = o.downloadStream;
		}
	}

	/** The received bytes are SCP records and file data. */
	@Override
	public void processInput(byte[] bytes) {
		keepInput(bytes);
	}

	public String download() {
		download = true;
		return start();
	}

	public String upload() {
		download = false;
		return start();
	}

	private String start() {
		sessionName = owner.nextSessionName();
		if (ready) {
			stage = 2;
			pendingAction = new Runnable() {
				public void run() {
					transfer();
				}
			};
			return sessionName;
		}
		transfer();
		if (statusInfo != null) {
			throw statusInfo;
		}
		return sessionName;
	}

	private String remoteTarget() {
		String path = remotePath;
		if (remoteFile.length() > 0) {
			if (remoteFile.startsWith("/") || path.length() == 0) {
				path = remoteFile;
			}
			else {
				path = path + (path.endsWith("/") ? "" : "/") + remoteFile;
			}
		}
		return path;
	}

	private static String quote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	private void transfer() {
		statusInfo = null;
		try {
			String flags = (recursive ? " -r" : "") + (preserveFileTime ? " -p" : "");
			String cmd = "scp" + flags + (download ? " -f " : " -t ") + quote(remoteTarget());
			owner.sendRequest(this, "exec", cmd);
			if (download) {
				receive();
			}
			else {
				readAck();
				sendLocal();
			}
			owner.sendEof(getChannelId());
		}
		catch (RuntimeException ex) {
			statusInfo = ex instanceof SessionException ? (SessionException) ex : new SessionException(ex);
			owner.reportError(sessionName, statusInfo.getCode(), statusInfo.getMessage());
		}
		stage = 0;
		int code = statusInfo != null ? statusInfo.getCode() : 0;
		owner.reportComplete(sessionName, code, statusInfo != null ? statusInfo.getMessage() : "", currentPath);
	}

	private void readAck() {
		int b = readInputByte();
		if (b == 0) {
			return;
		}
		String message = readInputLine();
		if (b == 1 && ignoreWarning) {
			owner.notifyMessage(sessionName, 1, message);
			return;
		}
		throw new SessionException(1102, "SCP error: " + message);
	}

	private void ack() {
		send(new byte[] {0});
	}

	/*------------- Download (sink) --------------*/

	private void receive() {
		File base = new File(directory.length() > 0 ? directory : ".");
		File dir = base;
		boolean target = localFile.length() > 0;
		long mtime = -1;
		long atime = -1;
		int depth = 0;
		ack();
		while (true) {
			int type;
			try {
				type = readInputByte();
			}
			catch (SessionException end) {
				if (depth > 0) {
					throw end;
				}
				return;
			}
			String line = readInputLine();
			switch (type) {
				case 'T': {
					String[] t = line.split(" ");
					mtime = Long.parseLong(t[0]);
					atime = Long.parseLong(t[2]);
					lastModifiedTime = "" + mtime;
					lastAccessedTime = "" + atime;
					ack();
					break;
				}
				case 'D': {
					String name = line.substring(line.indexOf(' ', line.indexOf(' ') + 1) + 1);
					checkName(name);
					dir = (target && dir == base && !recursive) ? new File(localFile) : new File(dir, name);
					depth++;
					if (!dir.isDirectory() && !dir.mkdirs()) {
						throw new SessionException(1101, "Cannot create the directory " + dir + ".");
					}
					ack();
					break;
				}
				case 'E':
					dir = dir.getParentFile() == null ? base : dir.getParentFile();
					depth--;
					ack();
					break;
				case 'C': {
					int s1 = line.indexOf(' ');
					int s2 = line.indexOf(' ', s1 + 1);
					long size = Long.parseLong(line.substring(s1 + 1, s2));
					String name = line.substring(s2 + 1);
					checkName(name);
					File out = (target && !recursive) ? new File(localFile) : new File(dir, name);
					if (out.isDirectory()) {
						out = new File(out, name);
					}
					currentPath = out.getPath();
					ack();
					receiveFile(out, size, mtime, atime);
					readAck();
					ack();
					mtime = -1;
					break;
				}
				case 1:
					if (!ignoreWarning) {
						throw new SessionException(1102, "SCP warning: " + line);
					}
					owner.notifyMessage(sessionName, 1, line);
					break;
				default:
					throw new SessionException(1102, "SCP error: " + line);
			}
		}
	}

	private static void checkName(String name) {
		if (name.length() == 0 || name.equals(".") || name.equals("..")
				|| name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) {
			throw new SessionException(1102, "SCP error: invalid name " + name);
		}
	}

	private void receiveFile(File file, long size, long mtime, long atime) {
		OutputStream out = downloadStream;
		try {
			if (out == null) {
				if (file.exists() && !option) {
					throw new SessionException(1101, "The local file " + file + " exists.");
				}
				out = new FileOutputStream(file);
			}
			long left = size;
			while (left > 0) {
				int n = (int) Math.min(left, 32768);
				byte[] chunk = readInput(n);
				out.write(chunk);
				left -= n;
			}
			out.flush();
			if (out != downloadStream) {
				out.close();
				if (preserveFileTime && mtime >= 0) {
					file.setLastModified(mtime * 1000L);
				}
			}
		}
		catch (IOException e) {
			throw new SessionException(e, 1101, "Cannot write " + file + ": " + e.getMessage());
		}
	}

	/*------------- Upload (source) --------------*/

	private void sendLocal() {
		if (uploadStream != null) {
			String name = remoteFile.length() > 0 ? new File(remoteFile).getName() : "upload";
			sendStream(uploadStream, -1, name, "0644", -1, -1);
			return;
		}
		File file = new File(localFile.length() > 0 ? localFile : directory);
		if (file.isDirectory()) {
			if (!recursive) {
				throw new SessionException(1101, file + " is a directory; set RecursiveMode to upload it.");
			}
			sendDirectory(file);
		}
		else {
			sendFile(file);
		}
	}

	private void sendDirectory(File dir) {
		if (preserveFileTime) {
			long t = dir.lastModified() / 1000L;
			send(StringUtils.toBytes("T" + t + " 0 " + t + " 0\n"));
			readAck();
		}
		send(StringUtils.toBytes("D" + dirPermissions + " 0 " + dir.getName() + "\n"));
		readAck();
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					sendDirectory(files[i]);
				}
				else {
					sendFile(files[i]);
				}
			}
		}
		send(StringUtils.toBytes("E\n"));
		readAck();
	}

	private void sendFile(File file) {
		currentPath = file.getPath();
		try (InputStream in = new FileInputStream(file)) {
			long t = file.lastModified() / 1000L;
			sendStream(in, file.length(), file.getName(), "0644", t, t);
		}
		catch (IOException e) {
			throw new SessionException(e, 1101, "Cannot read " + file + ": " + e.getMessage());
		}
	}

	private void sendStream(InputStream in, long size, String name, String mode, long mtime, long atime) {
		try {
			byte[] data = null;
			if (size < 0) {
				java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[32768];
				int n;
				while ((n = in.read(buf)) > 0) {
					all.write(buf, 0, n);
				}
				data = all.toByteArray();
				size = data.length;
			}
			if (preserveFileTime && mtime >= 0) {
				send(StringUtils.toBytes("T" + mtime + " 0 " + atime + " 0\n"));
				readAck();
			}
			send(StringUtils.toBytes("C" + mode + " " + size + " " + name + "\n"));
			readAck();
			if (data != null) {
				write(data, 0, data.length);
			}
			else {
				byte[] buf = new byte[32768];
				long left = size;
				while (left > 0) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) {
						throw new SessionException(1101, "The file " + name + " ended early.");
					}
					write(buf, 0, n);
					left -= n;
				}
			}
			ack();
			readAck();
		}
		catch (IOException e) {
			throw new SessionException(e, 1101, "Cannot read " + name + ": " + e.getMessage());
		}
	}
}
