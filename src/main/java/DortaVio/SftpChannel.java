package DortaVio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * An SFTP client (draft-ietf-secsh-filexfer-02, protocol version 3) on the "sftp" subsystem of a
 * session channel. Packets are uint32 length, byte type, uint32 request id and the fields of the
 * type. Files are read and written in MaxFileData chunks, with up to MaxOutstandingPackets reads
 * in flight. Operations asked with an id run on the next tick and report their end by id.
 */
class SftpChannel extends ChannelBase {

	private static final int FXP_INIT = 1, FXP_VERSION = 2, FXP_OPEN = 3, FXP_CLOSE = 4, FXP_READ = 5,
		FXP_WRITE = 6, FXP_LSTAT = 7, FXP_SETSTAT = 9, FXP_OPENDIR = 11, FXP_READDIR = 12,
		FXP_REMOVE = 13, FXP_MKDIR = 14, FXP_RMDIR = 15, FXP_REALPATH = 16, FXP_STAT = 17,
		FXP_RENAME = 18, FXP_READLINK = 19, FXP_STATUS = 101, FXP_HANDLE = 102, FXP_DATA = 103,
		FXP_NAME = 104, FXP_ATTRS = 105;
	private static final int FX_OK = 0, FX_EOF = 1, FX_NO_SUCH_FILE = 2;
	private static final int PF_READ = 1, PF_WRITE = 2, PF_APPEND = 4, PF_CREAT = 8, PF_TRUNC = 0x10, PF_EXCL = 0x20;

	private boolean option = true;
	private String remotePath = "";
	private String remoteFile = "";
	private String localFile = "";
	private boolean preserveFileTime = false;
	private String fileTimeFormat = "";
	private int transferMode = 0;
	private boolean realPathEnabled = true;
	private int maxFileData = 32768;
	private int protocolVersion = 3;
	private int negotiatedVersion = 0;
	private boolean ignoreFileMaskCasing = true;
	private long transferredDataLimit = 0;
	private String localEol = System.getProperty("line.separator");
	private String serverEol = "\n";
	private boolean realTimeUpload = false;
	private int realTimeUploadAgeLimit = 1;
	private boolean allowBackslashInName = false;
	private int maxOutstandingPackets = 16;
	private String fileMaskDelimiter = ";";
	private boolean getSymLinkAttrs = false;
	private int statType = FXP_STAT;
	private long transferOffset = 0;
	private long transferredBytes = 0;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	private int nextRequestId = 1;
	private Hashtable responses = new Hashtable();
	private Vector openHandles = new Vector();
	private Vector queued = new Vector();
	private String currentOperation = "";

	public SftpChannel(String sessionId) {
		super(sessionId);
	}

	public void setTransferOffset(long v) { transferOffset = v; }
	public long getTransferredBytes() { return transferredBytes; }
	/** Whether existing files may be overwritten. */
	public void setOption(boolean v) { option = v; }
	public boolean isOption() { return option; }
	public void setRemotePath(String v) {
		v = fixName(v == null ? "" : v);
		if (isAttached() && isActive() && v.length() > 0) {
			v = realPath(resolve(v));
		}
		remotePath = v;
	}
	public String getRemotePath() { return remotePath; }
	/** Sets the remote path as given, without asking the server. */
	public void resetRemotePath(String v) { remotePath = v == null ? "" : fixName(v); }
	public void setRemoteFile(String v) { remoteFile = v == null ? "" : fixName(v); }
	public String getRemoteFile() { return remoteFile; }
	public void setLocalFile(String v) { localFile = v == null ? "" : v; }
	public String getLocalFile() { return localFile; }
	public boolean isPreserveFileTime() { return preserveFileTime; }
	public void setPreserveFileTime(boolean v) { preserveFileTime = v; }
	/** SimpleDateFormat pattern of the modified times of listed entries (empty: "MM/dd/yyyy HH:mm:ss"). */
	public String getFileTimeFormat() { return fileTimeFormat; }
	public void setFileTimeFormat(String v) { fileTimeFormat = v == null ? "" : v; }
	/** 0 or 2: binary; 1: ASCII (line endings changed between LocalEOL and ServerEOL). */
	public int getTransferMode() { return transferMode; }
	public void setTransferMode(int v) { transferMode = v; }
	public boolean isRealPathEnabled() { return realPathEnabled; }
	public void setRealPathEnabled(boolean v) { realPathEnabled = v; }
	public int getMaxFileData() { return maxFileData; }
	public void setMaxFileData(int v) { maxFileData = v <= 0 ? 32768 : v; }
	public int getProtocolVersion() { return protocolVersion; }
	public void setProtocolVersion(int v) { protocolVersion = v; }
	public int getNegotiatedProtocolVersion() { return negotiatedVersion; }
	public boolean isIgnoreFileMaskCasing() { return ignoreFileMaskCasing; }
	public void setIgnoreFileMaskCasing(boolean v) { ignoreFileMaskCasing = v; }
	/** Downloads stop after this many bytes (0: no limit). */
	public long getTransferredDataLimit() { return transferredDataLimit; }
	public void setTransferredDataLimit(long v) { transferredDataLimit = v; }
	public String getLocalEol() { return localEol; }
	public void setLocalEol(String v) { localEol = v; }
	public String getServerEol() { return serverEol; }
	public void setServerEol(String v) { serverEol = v; }
	/** Uploads keep reading the local file while it grows, until it has not changed for the age limit (seconds). */
	public boolean isRealTimeUpload() { return realTimeUpload; }
	public void setRealTimeUpload(boolean v) { realTimeUpload = v; }
	public int getRealTimeUploadAgeLimit() { return realTimeUploadAgeLimit; }
	public void setRealTimeUploadAgeLimit(int v) { realTimeUploadAgeLimit = v; }
	/** Without it, backslashes in remote names are taken as '/'. */
	public boolean isAllowBackslashInName() { return allowBackslashInName; }
	public void setAllowBackslashInName(boolean v) { allowBackslashInName = v; }
	public int getMaxOutstandingPackets() { return maxOutstandingPackets; }
	public void setMaxOutstandingPackets(int v) { maxOutstandingPackets = v <= 0 ? 1 : v; }
	public String getFileMaskDelimiter() { return fileMaskDelimiter; }
	public void setFileMaskDelimiter(String v) { fileMaskDelimiter = v == null || v.length() == 0 ? ";" : v; }
	/** Whether the attributes of symbolic links are their own (LSTAT) rather than their targets' (STAT). */
	public boolean isGetSymLinkAttrs() { return getSymLinkAttrs; }
	public void setGetSymLinkAttrs(boolean v) { getSymLinkAttrs = v; }
	public void updateSymLinkMode() { statType = getSymLinkAttrs ? FXP_LSTAT : FXP_STAT; }
	public void setOutputStream(OutputStream v) { outputStream = v; }
	public void setInputStream(InputStream v) { inputStream = v; }

	private String fixName(String name) {
		return allowBackslashInName ? name : name.replace('\\', '/');
	}

	private String resolve(String name) {
		name = fixName(name);
		if (name.startsWith("/") || remotePath.length() == 0) {
			return name;
		}
		return remotePath + (remotePath.endsWith("/") ? "" : "/") + name;
	}

	/*------------- Channel --------------*/

	@Override
	public void processInput(byte[] bytes) {
		keepInput(bytes);
	}

	/** Starts the sftp subsystem, agrees on the version and finds the remote directory. */
	@Override
	public void onOpen(MultiChannelSession session) {
		super.onOpen(session);
		responses.clear();
		openHandles.clear();
		session.sendRequest(this, "subsystem", "sftp");
		PacketBuffer init = new PacketBuffer();
		init.putByte(FXP_INIT);
		init.writeIntValue(Math.min(protocolVersion, 3));
		sendPacket(init);
		PacketBuffer reply = readPacket();
		if (reply.readByte() != FXP_VERSION) {
			throw new SessionException(1103, "The server did not answer the SFTP version.");
		}
		negotiatedVersion = Math.min(reply.readInt(), Math.min(protocolVersion, 3));
		if (realPathEnabled) {
			remotePath = realPath(remotePath.length() == 0 ? "." : remotePath);
		}
	}

	@Override
	public void copyFrom(QuerySession other) {
		super.copyFrom(other);
	}

	@Override
	public void reset() {
		remotePath = "";
		remoteFile = "";
		localFile = "";
		negotiatedVersion = 0;
		transferredBytes = 0;
		transferOffset = 0;
		responses.clear();
		openHandles.clear();
		queued.clear();
		super.reset();
	}

	/*------------- Packets --------------*/

	private void sendPacket(PacketBuffer body) {
		byte[] b = body.toByteArray();
		PacketBuffer p = new PacketBuffer();
		p.writeLengthPrefixed(b);
		send(p.toByteArray());
	}

	private PacketBuffer readPacket() {
		PacketBuffer len = new PacketBuffer(readInput(4));
		return new PacketBuffer(readInput(len.readInt()));
	}

	private PacketBuffer newRequest(int type, int[] id) {
		PacketBuffer p = new PacketBuffer();
		p.putByte(type);
		id[0] = nextRequestId++;
		p.writeIntValue(id[0]);
		return p;
	}

	/** Waits for the answer to the request id; the answer is positioned after its id. */
	private PacketBuffer response(int id) {
		Integer key = Integer.valueOf(id);
		while (!responses.containsKey(key)) {
			PacketBuffer p = readPacket();
			p.setPosition(1);
			int rid = p.readInt();
			responses.put(Integer.valueOf(rid), p);
		}
		return (PacketBuffer) responses.remove(key);
	}

	private PacketBuffer call(PacketBuffer request, int id) {
		sendPacket(request);
		return response(id);
	}

	private static int type(PacketBuffer p) {
		return p.getByte(0) & 0xff;
	}

	/** Throws unless the answer is STATUS OK. */
	private void expectOk(PacketBuffer p, String what) {
		if (type(p) != FXP_STATUS) {
			throw new SessionException(1103, "Unexpected SFTP answer " + type(p) + " to " + what + ".");
		}
		int code = p.readInt();
		if (code != FX_OK) {
			throw statusError(code, p, what);
		}
	}

	private SessionException statusError(int code, PacketBuffer p, String what) {
		String message = p.remaining() >= 4 ? p.readString() : "";
		return new SessionException(code, what + " failed: " + message + " (SFTP status " + code + ").");
	}

	private String openHandle(String path, int pflags, FileAttributes attrs) {
		int[] id = new int[1];
		PacketBuffer r = newRequest(FXP_OPEN, id);
		r.writeString(path);
		r.writeIntValue(pflags);
		(attrs == null ? new FileAttributes() : attrs).write(r);
		return handleOf(call(r, id[0]), "Opening " + path);
	}

	private String handleOf(PacketBuffer p, String what) {
		if (type(p) == FXP_HANDLE) {
			String h = StringUtils.bytesToString(p.readBytes());
			openHandles.add(h);
			return h;
		}
		if (type(p) == FXP_STATUS) {
			throw statusError(p.readInt(), p, what);
		}
		throw new SessionException(1103, "Unexpected SFTP answer " + type(p) + " to " + what + ".");
	}

	private void closeHandle(String handle) {
		openHandles.remove(handle);
		int[] id = new int[1];
		PacketBuffer r = newRequest(FXP_CLOSE, id);
		r.writeLengthPrefixed(StringUtils.stringToBytes(handle));
		expectOk(call(r, id[0]), "Closing a handle");
	}

	/** Closes the handles left open (used when the connection closes: nothing is sent). */
	public void closeHandles() {
		if (owner != null && isActive()) {
			Vector handles = new Vector(openHandles);
			for (int i = 0; i < handles.size(); i++) {
				try {
					closeHandle((String) handles.get(i));
				}
				catch (RuntimeException e) {
					// the channel is going away
				}
			}
		}
		openHandles.clear();
	}

	private String realPath(String path) {
		int[] id = new int[1];
		PacketBuffer r = newRequest(FXP_REALPATH, id);
		r.writeString(path);
		PacketBuffer p = call(r, id[0]);
		if (type(p) != FXP_NAME) {
			expectOk(p, "Resolving " + path);
		}
		p.readInt();
		return p.readString();
	}

	private FileAttributes stat(String path, int statOp) {
		int[] id = new int[1];
		PacketBuffer r = newRequest(statOp, id);
		r.writeString(path);
		PacketBuffer p = call(r, id[0]);
		if (type(p) == FXP_ATTRS) {
			return FileAttributes.read(p);
		}
		if (type(p) == FXP_STATUS) {
			int code = p.readInt();
			if (code == FX_NO_SUCH_FILE) {
				return null;
			}
			throw statusError(code, p, "Reading the attributes of " + path);
		}
		throw new SessionException(1103, "Unexpected SFTP answer " + type(p) + ".");
	}

	private void simple(int type, String path, String path2, String what) {
		int[] id = new int[1];
		PacketBuffer r = newRequest(type, id);
		r.writeString(path);
		if (path2 != null) {
			r.writeString(path2);
		}
		if (type == FXP_MKDIR) {
			new FileAttributes().write(r);
		}
		expectOk(call(r, id[0]), what);
	}

	/*------------- Operations --------------*/

	private interface Operation {
		void run();
	}

	/** Runs the operation now, or with withId on the next tick; returns its id. */
	private String perform(boolean withId, final Operation op) {
		final String id = owner.nextSessionName();
		if (withId) {
			queued.add(new Object[] {id, op});
			return id;
		}
		currentOperation = id;
		op.run();
		return "";
	}

	@Override
	public boolean hasPendingWork() {
		return !queued.isEmpty();
	}

	@Override
	public void onTick() {
		while (!queued.isEmpty()) {
			Object[] next = (Object[]) queued.remove(0);
			String id = (String) next[0];
			currentOperation = id;
			int code = 0;
			String message = "";
			try {
				((Operation) next[1]).run();
			}
			catch (RuntimeException ex) {
				SessionException se = ex instanceof SessionException ? (SessionException) ex : new SessionException(ex);
				code = se.getCode() == 0 ? 1103 : se.getCode();
				message = se.getMessage();
			}
			owner.notifyStatusCode(id, code, message, code);
		}
	}

	/** Drops the queued operation and reports it canceled. */
	public void cancelOperation(String operationId) {
		for (int i = 0; i < queued.size(); i++) {
			Object[] q = (Object[]) queued.get(i);
			if (q[0].equals(operationId)) {
				queued.remove(i);
				break;
			}
		}
		owner.notifyStatusCode(operationId, 1040, "Operation has been canceled.", 1040);
	}

	/** Reports the queued operations canceled. */
	@Override
	public void onDetach() {
		while (!queued.isEmpty()) {
			Object[] q = (Object[]) queued.remove(0);
			owner.notifyStatusCode((String) q[0], 1040, "Operation has been canceled.", 1040);
		}
	}

	public String createFile(boolean withId) {
		final String path = resolve(remoteFile);
		return perform(withId, new Operation() {
			public void run() {
				closeHandle(openHandle(path, PF_WRITE | PF_CREAT | (option ? PF_TRUNC : PF_EXCL), null));
			}
		});
	}

	public String deleteFile(boolean withId) {
		final String path = resolve(remoteFile);
		return perform(withId, new Operation() {
			public void run() {
				simple(FXP_REMOVE, path, null, "Deleting " + path);
			}
		});
	}

	public String renameFile(String newName, boolean withId) {
		final String from = resolve(remoteFile);
		final String to = resolve(newName);
		return perform(withId, new Operation() {
			public void run() {
				simple(FXP_RENAME, from, to, "Renaming " + from);
				remoteFile = to;
			}
		});
	}

	public String makeDirectory(String dir, boolean withId) {
		final String path = resolve(dir);
		return perform(withId, new Operation() {
			public void run() {
				simple(FXP_MKDIR, path, null, "Creating the directory " + path);
			}
		});
	}

	public String removeDirectory(String dir, boolean withId) {
		final String path = resolve(dir);
		return perform(withId, new Operation() {
			public void run() {
				simple(FXP_RMDIR, path, null, "Removing the directory " + path);
			}
		});
	}

	/** Whether RemoteFile exists. */
	public boolean fetchRemoteFlag(boolean withId) {
		return stat(resolve(remoteFile), statType) != null;
	}

	/** The attributes of RemoteFile. */
	public FileAttributes fetchFileAttributes(boolean withId) {
		String path = resolve(remoteFile);
		FileAttributes a = stat(path, statType);
		if (a == null) {
			throw new SessionException(FX_NO_SUCH_FILE, "No such file: " + path + ".");
		}
		return a;
	}

	public String updateFileAttributes(final FileAttributes attrs, boolean withId) {
		final String path = resolve(remoteFile);
		return perform(withId, new Operation() {
			public void run() {
				int[] id = new int[1];
				PacketBuffer r = newRequest(FXP_SETSTAT, id);
				r.writeString(path);
				attrs.write(r);
				expectOk(call(r, id[0]), "Setting the attributes of " + path);
			}
		});
	}

	/** Reads the target of a symbolic link. */
	public String readLink(String link, boolean withId) {
		int[] id = new int[1];
		PacketBuffer r = newRequest(FXP_READLINK, id);
		r.writeString(resolve(link));
		PacketBuffer p = call(r, id[0]);
		if (type(p) != FXP_NAME) {
			expectOk(p, "Reading the link " + link);
		}
		p.readInt();
		return p.readString();
	}

	/** Lists RemotePath; RemoteFile, when set, is a file mask (wildcards * and ?, several split by the delimiter). */
	public String listDirectory(boolean withId) {
		final String dir = remotePath.length() == 0 ? "." : remotePath;
		final Pattern mask = maskPattern(remoteFile);
		return perform(withId, new Operation() {
			public void run() {
				int[] id = new int[1];
				PacketBuffer r = newRequest(FXP_OPENDIR, id);
				r.writeString(dir);
				String handle = handleOf(call(r, id[0]), "Listing " + dir);
				try {
					while (true) {
						PacketBuffer q = newRequest(FXP_READDIR, id);
						q.writeLengthPrefixed(StringUtils.stringToBytes(handle));
						PacketBuffer p = call(q, id[0]);
						if (type(p) == FXP_STATUS) {
							int code = p.readInt();
							if (code == FX_EOF) {
								break;
							}
							throw statusError(code, p, "Listing " + dir);
						}
						int count = p.readInt();
						for (int i = 0; i < count; i++) {
							String name = p.readString();
							String longName = p.readString();
							FileAttributes a = FileAttributes.read(p);
							if (mask != null && !mask.matcher(name).matches()) {
								continue;
							}
							if (a.isSymLink() && !getSymLinkAttrs) {
								FileAttributes target = stat(dir + "/" + name, FXP_STAT);
								if (target != null) {
									a = target;
								}
							}
							owner.addEntry(currentOperation, new DirEntry(dir, name, longName, a, formatTime(a)));
						}
					}
				}
				finally {
					closeHandle(handle);
				}
			}
		});
	}

	private String formatTime(FileAttributes a) {
		if (!a.hasTimes()) {
			return "";
		}
		String pattern = fileTimeFormat.length() == 0 ? "MM/dd/yyyy HH:mm:ss" : fileTimeFormat;
		return new SimpleDateFormat(pattern).format(new Date(a.getModifiedTime() * 1000L));
	}

	private Pattern maskPattern(String masks) {
		if (masks == null || masks.length() == 0) {
			return null;
		}
		String[] parts = StringUtils.split(masks, true, fileMaskDelimiter);
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (re.length() > 0) {
				re.append('|');
			}
			for (int k = 0; k < parts[i].length(); k++) {
				char c = parts[i].charAt(k);
				if (c == '*') {
					re.append(".*");
				}
				else if (c == '?') {
					re.append('.');
				}
				else {
					re.append(Pattern.quote(String.valueOf(c)));
				}
			}
		}
		return Pattern.compile(re.toString(), ignoreFileMaskCasing ? Pattern.CASE_INSENSITIVE : 0);
	}

	/*------------- Transfers --------------*/

	private byte[] toLocal(byte[] data) {
		if (transferMode != 1 || serverEol.equals(localEol)) {
			return data;
		}
		return StringUtils.stringToBytes(StringUtils.bytesToString(data).replace(serverEol, localEol));
	}

	private byte[] toServer(byte[] data) {
		if (transferMode != 1 || serverEol.equals(localEol)) {
			return data;
		}
		return StringUtils.stringToBytes(StringUtils.bytesToString(data).replace(localEol, serverEol));
	}

	/** Downloads RemoteFile to LocalFile (or the output stream), from TransferOffset on. */
	public String download(boolean withId) {
		final String path = resolve(remoteFile);
		return perform(withId, new Operation() {
			public void run() {
				receiveFile(path);
			}
		});
	}

	private void receiveFile(String path) {
		transferredBytes = 0;
		FileAttributes attrs = stat(path, FXP_STAT);
		String handle = openHandle(path, PF_READ, null);
		OutputStream out = outputStream;
		File file = null;
		try {
			if (out == null) {
				file = new File(localFile.length() > 0 ? localFile : new File(path).getName());
				if (file.isDirectory()) {
					file = new File(file, new File(path).getName());
				}
				if (file.exists() && !option && transferOffset == 0) {
					throw new SessionException(1101, "The local file " + file + " exists.");
				}
				if (transferOffset > 0) {
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					raf.setLength(transferOffset);
					raf.close();
					out = new FileOutputStream(file, true);
				}
				else {
					out = new FileOutputStream(file);
				}
			}
			long offset = transferOffset;
			boolean eof = false;
			Vector inFlight = new Vector();
			while (!eof || !inFlight.isEmpty()) {
				while (!eof && inFlight.size() < maxOutstandingPackets) {
					if (transferredDataLimit > 0 && offset - transferOffset >= transferredDataLimit) {
						eof = true;
						break;
					}
					int[] id = new int[1];
					PacketBuffer r = newRequest(FXP_READ, id);
					r.writeLengthPrefixed(StringUtils.stringToBytes(handle));
					r.writeLong(offset);
					int len = maxFileData;
					if (transferredDataLimit > 0) {
						len = (int) Math.min(len, transferredDataLimit - (offset - transferOffset));
					}
					if (attrs != null && (attrs.getFlags() & FileAttributes.FLAG_SIZE) != 0 && offset >= attrs.getSize()) {
						eof = true;
						break;
					}
					r.writeIntValue(len);
					sendPacket(r);
					inFlight.add(new long[] {id[0], len});
					offset += len;
				}
				if (inFlight.isEmpty()) {
					break;
				}
				long[] next = (long[]) inFlight.remove(0);
				PacketBuffer p = response((int) next[0]);
				if (type(p) == FXP_STATUS) {
					int code = p.readInt();
					if (code != FX_EOF) {
						throw statusError(code, p, "Reading " + path);
					}
					eof = true;
					continue;
				}
				byte[] data = p.readBytes();
				out.write(toLocal(data));
				transferredBytes += data.length;
				owner.notifyFileData(currentOperation, 0, path, handle, localFile, transferredBytes, data.length, data);
				if (data.length < next[1]) {
					// A short read: drop the reads after it and go on from the end of the data.
					for (int i = 0; i < inFlight.size(); i++) {
						response((int) ((long[]) inFlight.get(i))[0]);
					}
					inFlight.clear();
					offset = transferOffset + transferredBytes;
					eof = false;
				}
			}
			out.flush();
		}
		catch (IOException e) {
			throw new SessionException(e, 1101, "Cannot write the local file: " + e.getMessage());
		}
		finally {
			if (out != null && out != outputStream) {
				try {
					out.close();
				}
				catch (IOException e) {
					// reported by the write
				}
			}
			closeHandle(handle);
		}
		if (preserveFileTime && file != null && attrs != null && attrs.hasTimes()) {
			file.setLastModified(attrs.getModifiedTime() * 1000L);
		}
	}

	/**
	 * Uploads LocalFile (or the input stream) to RemoteFile: upload replaces the file (from
	 * TransferOffset on when it is set), otherwise the data is appended.
	 */
	public String sendFile(final boolean upload, boolean withId) {
		final String path = resolve(remoteFile);
		return perform(withId, new Operation() {
			public void run() {
				sendLocal(path, upload);
			}
		});
	}

	private void sendLocal(String path, boolean upload) {
		transferredBytes = 0;
		File file = localFile.length() > 0 ? new File(localFile) : null;
		if (inputStream == null && (file == null || !file.isFile())) {
			throw new SessionException(1101, "Cannot read the local file " + localFile + ".");
		}
		long offset = 0;
		int pflags = PF_WRITE | PF_CREAT;
		if (!upload) {
			FileAttributes a = stat(path, FXP_STAT);
			offset = a == null ? 0 : a.getSize();
			pflags |= PF_APPEND;
		}
		else if (transferOffset > 0) {
			offset = transferOffset;
		}
		else {
			pflags |= option ? PF_TRUNC : PF_EXCL;
		}
		String handle = openHandle(path, pflags, null);
		try {
			RandomAccessFile raf = file != null && inputStream == null ? new RandomAccessFile(file, "r") : null;
			try {
				if (raf != null && upload && transferOffset > 0) {
					raf.seek(transferOffset);
				}
				byte[] buf = new byte[maxFileData];
				Vector inFlight = new Vector();
				long lastGrowth = System.currentTimeMillis();
				while (true) {
					int n = raf != null ? raf.read(buf) : inputStream.read(buf);
					if (n <= 0) {
						if (raf != null && realTimeUpload
							&& System.currentTimeMillis() - lastGrowth < realTimeUploadAgeLimit * 1000L) {
							Thread.sleep(100);
							continue;
						}
						break;
					}
					lastGrowth = System.currentTimeMillis();
					byte[] chunk = new byte[n];
					System.arraycopy(buf, 0, chunk, 0, n);
					chunk = toServer(chunk);
					int[] id = new int[1];
					PacketBuffer r = newRequest(FXP_WRITE, id);
					r.writeLengthPrefixed(StringUtils.stringToBytes(handle));
					r.writeLong(offset);
					r.writeLengthPrefixed(chunk);
					sendPacket(r);
					inFlight.add(Integer.valueOf(id[0]));
					offset += chunk.length;
					transferredBytes += chunk.length;
					owner.notifyFileData(currentOperation, 0, path, handle, localFile, transferredBytes, chunk.length, chunk);
					if (inFlight.size() >= maxOutstandingPackets) {
						expectOk(response(((Integer) inFlight.remove(0)).intValue()), "Writing " + path);
					}
				}
				while (!inFlight.isEmpty()) {
					expectOk(response(((Integer) inFlight.remove(0)).intValue()), "Writing " + path);
				}
			}
			finally {
				if (raf != null) {
					raf.close();
				}
			}
		}
		catch (IOException e) {
			throw new SessionException(e, 1101, "Cannot read the local file: " + e.getMessage());
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SessionException(e, 1040, "The upload was interrupted.");
		}
		finally {
			closeHandle(handle);
		}
		if (preserveFileTime && file != null) {
			FileAttributes times = new FileAttributes();
			long t = file.lastModified() / 1000L;
			times.setTimes(t, t);
			int[] id = new int[1];
			PacketBuffer r = newRequest(FXP_SETSTAT, id);
			r.writeString(path);
			times.write(r);
			expectOk(call(r, id[0]), "Setting the times of " + path);
		}
	}
}
