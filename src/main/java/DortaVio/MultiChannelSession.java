/*
 * Runs one SSH connection that carries four kinds of channel (shell, exec, SCP and SFTP) and sends
 * each public call to the channel picked by channelType. Property setters and getters forward to
 * the matching channel. Each action method checks channelType, validates its inputs, then calls
 * performOperation with an opcode; under stateLock that method connects and attaches channels as
 * needed, then does the channel work. When the work yields a non-empty operation id, the id is
 * kept in pendingOperations with its channel until a notifyStatusCode or notifyOperation* callback
 * removes it, and cancelOperation and closeSession walk that table. Channel traffic comes back
 * through the handle* overrides and the notify* methods, which forward to the optional
 * SessionEventListener.
 */
package DortaVio;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

// Manages shell, exec, SCP and SFTP channels over a single SSH connection.
// Channel types: 0 = SShell, 1 = SExec, 2 = SCP, 3 = Sftp.
public class MultiChannelSession extends SshClient implements SshChannelControl
{

	// State
	//--------------
	private boolean scpClosed = false;
	/**
	 * Set once by closeChannel under stateLock so the SFTP side disconnects only on the first
	 * close; scpClosed plays the same part for the SCP side.
	 */
	private boolean sftpClosed = false;
	/**
	 * Selects the channel that mode-dependent methods act on: 0 shell, 1 exec, 2 SCP, 3 SFTP. With
	 * any other value, checkChannelType rejects every operation and the forwarding setters do
	 * nothing.
	 */
	private int channelType = 0;
	private String statusText = "";
	private SessionData primaryData = new SessionData();
	private SessionData secondaryData = new SessionData();
	/**
	 * Maps an operation id returned by performOperation to a NamedValue holding that id and the
	 * channel running it. Entries are removed by the notifyStatusCode and notifyOperation*
	 * callbacks, not by cancelOperation.
	 */
	private Hashtable pendingOperations = new Hashtable();
	/**
	 * Incremented before use in nextId, so the first id ends in .1.
	 */
	private int idCounter = 0;
	// Channels
	//--------------
	private TerminalChannel shellChannel = null;
	/**
	 * The four fields hold template channels opened in the constructor. Opcodes that need a fresh
	 * channel copy their settings from these.
	 */
	private ExecChannel execChannel = null;
	private ScpChannel scpChannel = null;
	private SftpChannel sftpChannel = null;
	// Other Fields
	//--------------
	private boolean remoteFlag = false;
	/**
	 * Shared slot: opcode 17 fills it from the server, and opcodes 18 and 19 send whatever it
	 * holds, whether it came from there or from setFileAttributes.
	 */
	private FileAttributes fileAttributes = null;
	/**
	 * Filled by addEntry during a listing. Cleared at the start of opcodes 24 and 25, and when
	 * opcode 9 sets the SFTP local file.
	 */
	private Vector entries = new Vector();
	/**
	 * File names that addEntry drops on an exact, case-sensitive match. Set from the IgnoreEntries
	 * property as a comma-separated list.
	 */
	private String[] ignoreEntries = new String[0];
	// Event Receiver
	//--------------
	private SessionEventListener eventListener = null;
	//--------------------------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------------------------
	// If the first argument is a SessionEventListener it receives the session events.
	// One channel of each type is opened up front.
	public MultiChannelSession(Object ob1, Object ob2)
	{
		// The superclass receives both arguments unchanged; only the first one is tested as a
		// listener below.
		super(ob1, ob2);

		// With any other first argument eventListener stays null, and every listener call in the
		// callbacks below is skipped.
		if (ob1 instanceof SessionEventListener) {
			this.eventListener = (SessionEventListener) ob1;
		}

		// Opened in this order, each channel takes the first free id at or after nextChannelId and
		// is registered in ServerListener before any connection exists. The casts hold because
		// openChannel builds exactly these types for codes 0 to 3.
		shellChannel = (TerminalChannel)openChannel(0);
		execChannel = (ExecChannel)openChannel(1);
		scpChannel = (ScpChannel)openChannel(2);
		sftpChannel = (SftpChannel)openChannel(3);
	}
	//--------------------------------------------------------------------------------
	// Properties
	//--------------------------------------------------------------------------------
	/** Sets the channel type used by the operations of this session.
	* ChannelType:
	*   0 - SShell
	*   1 - SExec
	*   2 - SCP
	*   3 - Sftp
	*/
	public void setChannelType(int value)
	{
		// The value is not checked here; an out-of-range type is noticed only when an operation
		// calls checkChannelType.
		this.channelType = value;
	}
	/** Sets the directory of the SCP channel.
	*/
	public void setScpDirectory(String s)
	{
		// Goes to the SCP channel whatever channelType currently is.
		this.scpChannel.setDirectory(s);
	}

	/** For Sftp sessions, the offset from where data transfers start.
	*/
	public void setSftpTransferOffset(long l)
	{
		// Goes to the SFTP channel whatever channelType currently is.
		this.sftpChannel.setTransferOffset(l);
	}

	// Channel Properties
	//--------------------------------------------------------------------------------
	/** Returns true once the SCP channel has been closed by closeChannel.
	*/
	public boolean isScpClosed()
	{
		return this.scpClosed;
	}

	/** Returns the current channel type.
	*/
	public int getChannelType()
	{
		return this.channelType;
	}

	/** Returns a new id made of this session's hash code and a counter.
	*/
	public String nextId()
	{
		// Example: a session whose hashCode is 12345 returns "12345.1" on the first call and
		// "12345.2" on the next.
		this.idCounter ++;
		return this.hashCode() + "." + this.idCounter;
	}

	/** The number of transferred bytes of the SFTP channel.
	*/
	public long getSftpTransferredBytes()
	{
		// Read from the SFTP channel regardless of channelType.
		return this.sftpChannel.getTransferredBytes();
	}

	/** The current path of the SCP channel.
	*/
	public String getScpRemotePath()
	{
		return this.scpChannel.getCurrentPath();
	}

	/** The current text of the shell channel.
	*/
	public String getShellText()
	{
		return this.shellChannel.getText();
	}

	/** Runs a command on the shell or exec channel; same as execute.
	*/
	public void runCommand(String command)
	{
		this.execute(command);
	}

	/** Sets the option flag of the SCP or SFTP channel.
	*/
	public void setOption(boolean value)
	{
		// Types 0 and 1 match neither test, so the call is ignored for shell and exec.
		if(this.channelType == 2) {
			this.scpChannel.setOption(value);
		}
		
		if(this.channelType == 3) {
			this.sftpChannel.setOption(value);
		}
	}
	
	/** Sets the remote path of the SCP or SFTP channel.
	 */ 
	public void setRemotePath(String value)
	{
		if(this.channelType == 2) {
			this.scpChannel.setRemotePath(value);
		}
		
		if(this.channelType == 3) {
			this.sftpChannel.setRemotePath(value);
		}
	}
	
	/** Sets the local file of the SCP or SFTP channel.
	* For SFTP this also clears the collected directory entries.
	*/
	public void setLocalFile(String value)
	{
		if(this.channelType == 2) {
			this.scpChannel.setLocalFile(value);
		}
		
		if(this.channelType == 3) {
			// Routed through performOperation as opcode 9 so that the entries list is cleared
			// along with the change. Opcode 9 is the one operation that does not force a
			// connection first.
			this.performOperation(9,value);
		}
	}
	
	/** Sets the remote file of the SCP or SFTP channel.
	*/
	public void setRemoteFile(String value)
	{
		if(this.channelType == 2) {
			this.scpChannel.setRemoteFile(value);
		}
		
		if(this.channelType == 3) {
			this.sftpChannel.setRemoteFile(value);
		}
	}
	
	/** Returns the option flag of the SCP or SFTP channel.
	*/
	public boolean isOption()
	{
		if(this.channelType == 2) {
			return this.scpChannel.isOption();
		}
		
		if(this.channelType == 3) {
			return this.sftpChannel.isOption();
		}
		
		// Shell, exec and unknown types report false.
		return false;
	}
	
	/** Returns the local file of the SCP or SFTP channel.
	*/
	public String getLocalFile()
	{
		if(this.channelType == 2) {
			return this.scpChannel.getLocalFile();
		}
		
		if(this.channelType == 3) {
			return this.sftpChannel.getLocalFile();
		}
		
		// An empty string is the fallback for channel types that carry no files.
		return "";
	}
	
	/** Returns the remote path of the SCP or SFTP channel.
	* The SFTP channel is attached first if the session is connected.
	*/
	public String getRemotePath()
	{
		if(this.channelType == 2) {
			return this.scpChannel.getRemotePath();
		}
		
		if(this.channelType == 3) {
			// When connected but not yet attached, the SFTP channel is attached before its path is
			// read. When disconnected, no attach is tried and the stored value is returned.
			if(isConnected() && !this.sftpChannel.isAttached()) {
				this.sftpChannel.attach(this);
			}
			
			return this.sftpChannel.getRemotePath();
		}
		
		return "";
	}
	
	/** Returns the remote file of the SCP or SFTP channel.
	*/
	public String getRemoteFile()
	{
		if(this.channelType == 2) {
			return this.scpChannel.getRemoteFile();
		}
		
		if(this.channelType == 3) {
			return this.sftpChannel.getRemoteFile();
		}
		
		return "";
	}
	
	/** Writes data to the input of the shell or exec channel.
	* If the channel is not attached yet, the data is kept on the channel.
	*/
	public void writeInput(byte[] data)
	{
		// Only the shell channel is attached on demand here; the exec channel is left as it is.
		if(this.channelType == 0) {
			if(!this.shellChannel.isAttached()) {
				this.shellChannel.attach(this);
			}
		}
		
		// Any type other than 0 writes to the exec channel, including SCP and SFTP.
		CommandChannel channel = (this.channelType == 0)? this.shellChannel : this.execChannel;
		if(channel.isAttached()) {
			// The whole array is sent, from offset 0.
			channel.sendData(data, 0, data.length);
		}
		else {
			// For an unattached exec channel the bytes are parked with setPendingData.
			// executeForOutput later clears that slot by setting null.
			channel.setPendingData(data);
		}
	}

	public Hashtable getPendingOperations()
	{
		// Returns the live table, not a copy, so callers see ids appear as operations start and
		// disappear as callbacks report them.
		return this.pendingOperations;
	}

	public void setFileAttributes(FileAttributes fileAttributes)
	{
		// The value set here is what updateFileAttributes sends; the next getFileAttributes call
		// replaces it.
		this.fileAttributes = fileAttributes;
	}

	/** Reads the file attributes from the SFTP channel.
	*/
	public FileAttributes getFileAttributes()
	{
		this.requireChannelType(3);
		// Opcode 17 overwrites fileAttributes with what the SFTP channel fetches and connects
		// first if needed, so the returned object is the freshly fetched one.
		performOperation(17,null);
		return this.fileAttributes;
	}

	/** Reads the remote flag from the SFTP channel; false when not connected.
	*/
	public boolean getRemoteFlag()
	{
		this.requireChannelType(3);
		// Unlike getFileAttributes, this does not open a connection just to read the flag.
		if (!this.isConnected()) {
			return false;
		}
		performOperation(16,null);
		return this.remoteFlag;
	}

	public Vector getEntries()
	{
		// Returns the live vector, which addEntry fills and listings clear.
		return this.entries;
	}

	@Override
	public void clear()
	{
		// The superclass state is cleared first, then each of the four template channels.
		super.clear();
		shellChannel.clear();
		execChannel.clear();
		scpChannel.clear();
		sftpChannel.clear();
	}

	/**
	 * Handles named configuration properties on the channel they belong to. A get returns the
	 * value as text and a set returns an empty string. Names not matched here go to the
	 * superclass, as does the unsupported form of a get-only or set-only name, which skips its
	 * branch and matches nothing below.
	 */
	@Override
	protected String handleProperty(PropertyRequest prop) {

		if (prop.matches("ShellPrompt")) {
			if (prop.isGet()) {
				// Prompt bytes are converted to and from text with StringUtils. The set branch
				// falls through to the shared empty-string return.
				return StringUtils.toText(shellChannel.getExpectBytes());
			}
			shellChannel.setExpectBytes(StringUtils.toBytes(prop.getValue()));
		}
		else if (prop.matches("ShellPromptExpression")) {
			if (prop.isGet()) {
				return shellChannel.getExpectString();
			}
			shellChannel.setExpectString(prop.getValue());
		}
		else if (prop.matches("UseTerminal")) {
			if (prop.isGet()) {
				return "" + shellChannel.isUsePty();
			}
			shellChannel.setUsePty(prop.getBoolean());
		}
		else if (prop.matches("TerminalType")) {
			if (prop.isGet()) {
				return shellChannel.getTermType();
			}
			shellChannel.setTermType(prop.getText());
		}
		// Up to two additional user / password prompts
		//----------------------------------------------
		else if (prop.matches("ExtraUserPrompt")) {
			if (prop.isGet()) {
				// Pattern 1 and response 1 belong to ExtraUserPrompt and ExtraUser; pattern 2 and
				// response 2 belong to the password pair.
				return StringUtils.toText(shellChannel.getPromptPattern1());
			}
			shellChannel.setPromptPattern1(StringUtils.toBytes(prop.getValue()));
		}
		else if (prop.matches("ExtraUser")) {
			if (prop.isGet()) {
				return StringUtils.toText(shellChannel.getPromptResponse1());
			}
			shellChannel.setPromptResponse1(StringUtils.toBytes(prop.getValue()));
		}
		else if (prop.matches("ExtraPasswordPrompt")) {
			if (prop.isGet()) {
				return StringUtils.toText(shellChannel.getPromptPattern2());
			}
			shellChannel.setPromptPattern2(StringUtils.toBytes(prop.getValue()));
		}
		else if (prop.matches("ExtraPassword")) {
			if (prop.isGet()) {
				return StringUtils.toText(shellChannel.getPromptResponse2());
			}
			shellChannel.setPromptResponse2(StringUtils.toBytes(prop.getValue()));
		}
		else if (prop.matches("UpdateTerminalSize") && prop.isGet()) {
			// Acts only when a pseudo-terminal is in use; otherwise the get does nothing and
			// returns an empty string.
			if(shellChannel.isUsePty()) {
				if(!shellChannel.isAttached()) {
					// A window-change message needs an attached channel, so the shell is attached
					// first.
					shellChannel.attach(this);
				}
				// Force terminal to update
				sendWindowChange(shellChannel, shellChannel.getTermWidth(), shellChannel.getTermHeight(), shellChannel.isUsePixel());
			}
		}
		// Strip ANSI TTY Escape codes or not? (ie. colours)
		//-----------------------------------------------------
		else if (prop.matches("StripANSI")) {
			if (prop.isGet()) {
				// The presence of a filter is the flag: any filter reads as True, and null reads
				// as False.
				return shellChannel.getFilter() != null ? "True" : "False";
			}
			if (prop.getBoolean()) {
				// Each true set installs a new AnsiFilter in place of the old one.
				shellChannel.setFilter(new AnsiFilter());
			}
			else {
				shellChannel.setFilter((AnsiFilter)null);
			}
		}
		else if (prop.matches("CommandEOL")) {
			// Same channel choice as writeInput: the shell for type 0, the exec channel for any
			// other type.
			CommandChannel channel = (channelType == 0)? shellChannel : execChannel;
			if (prop.isGet()) {
				return channel.getCommandEol();
			}
			channel.setCommandEol(prop.getValue());
		}
		else if (prop.matches("TerminalModes")) {
			// Modes are written as "opcode=value" pairs separated by commas
			if (prop.isGet()) {
				// The mode block is read as a byte opcode followed by an int value, until a zero
				// opcode. Example: a block with opcode 53 and value 1, opcode 50 and value 0, then
				// 0, reads back as "53=1,50=0".
				PacketBuffer pb = new PacketBuffer(shellChannel.getTtyModes());
				StringBuffer sb = new StringBuffer();
				byte mode;
				while ((mode = pb.readByte()) != 0) {
					if (sb.length() > 0) sb.append(",");
					sb.append("" + mode + "=" + pb.readInt());
				}
				return sb.toString();
			}
			// Each comma part is split on '='. A part whose opcode parses to 0 ends the loop
			// early, and the closing zero below terminates the block either way. Example:
			// "53=1,50=0" writes 53, 1, 50, 0 and then the closing 0.
			String[] parts = StringUtils.split(prop.getValue(), true, ",");
			PacketBuffer pb = new PacketBuffer();
			for (int i = 0; i < parts.length; i++) {
				String[] ss = StringUtils.split(parts[i], true, "=");
				// A non-numeric opcode throws NumberFormatException. The byte cast keeps only the
				// low 8 bits, so 300 is stored as 44.
				byte mode = (byte)Integer.parseInt(ss[0]);
				if (mode == 0) break;
				pb.writeByte(mode);
				pb.writeInt(Integer.parseInt(ss[1]));
			}
			// This closing zero opcode is where the getter stops reading.
			pb.putByte(0);
			shellChannel.setTtyModes(pb.toByteArray());
			// Returns directly rather than falling through, with the same empty result.
			return "";
		}
		else if (prop.matches("EncodedTerminalModes")) {
			if (prop.isGet()) {
				// The raw mode block converted with StringUtils, without parsing it into pairs.
				return StringUtils.toText(shellChannel.getTtyModes());
			}
			shellChannel.setTtyModes(StringUtils.toBytes(prop.getValue()));
		}
		else if (prop.matches("TerminalWidth")) {
			if (prop.isGet()) {
				return "" + shellChannel.getTermWidth();
			}
			shellChannel.setTermWidth(prop.getInt());
		}
		else if (prop.matches("TerminalHeight")) {
			if (prop.isGet()) {
				return "" + shellChannel.getTermHeight();
			}
			shellChannel.setTermHeight(prop.getInt());
		}
		else if (prop.matches("TerminalUsePixel")) {
			if (prop.isGet()) {
				return "" + shellChannel.isUsePixel();
			}
			shellChannel.setUsePixel(prop.getBoolean());
		}
		else if (prop.matches("StdInFile") && !prop.isGet()) {
			CommandChannel channel = (channelType == 0)? shellChannel : execChannel;
			// Set-only; a get falls through to the superclass.
			channel.setStdInFile(prop.getValue());
		}
		else if (prop.matches("CommandHasExited") && prop.isGet()) {
			return "" + execChannel.hasExited();
		}
		else if (prop.matches("CloseStdIn")) {
			try
			{
				// processEvents sits in finally so pending events are handled even when closing
				// stdin throws.
				execChannel.closeStdIn();
			}
			finally
			{
				processEvents();
			}
		}
		else if (prop.matches("RecursiveMode")) {
			if (prop.isGet()) {
				return "" + scpChannel.isRecursive();
			}
			scpChannel.setRecursive(prop.getBoolean());
		}
		else if (prop.matches("DirectoryPermissions")) {
			if (prop.isGet()) {
				return scpChannel.getDirPermissions();
			}
			scpChannel.setDirPermissions(prop.getValue());
		}
		else if (prop.matches("IgnoreWarning")) {
			if (prop.isGet()) {
				return "" + scpChannel.isIgnoreWarning();
			}
			scpChannel.setIgnoreWarning(prop.getBoolean());
		}
		else if (prop.matches("ServerResponseWindow")) {
			if (prop.isGet()) {
				return "" + scpChannel.getResponseWindow();
			}
			scpChannel.setResponseWindow(prop.getInt());
		}
		else if (prop.matches("LastModifiedTime") && prop.isGet()) {
			return scpChannel.getLastModifiedTime();
		}
		else if (prop.matches("LastAccessedTime") && prop.isGet()) {
			return scpChannel.getLastAccessedTime();
		}
		// Preserve Timestamps (SCP and SFTP)
		else if (prop.matches("PreserveFileTime"))
		{
			if (prop.isGet()) {
				// For types 0 and 1 a get skips both returns, and the set branches below do not
				// match either, so it yields an empty string.
				if(channelType == 2) {
					return "" + scpChannel.isPreserveFileTime();
				}
				if(channelType == 3) {
					return "" + sftpChannel.isPreserveFileTime();
				}
			}
			if(channelType == 2) {
				scpChannel.setPreserveFileTime(prop.getBoolean()); 
			}
			if(channelType == 3) {
				sftpChannel.setPreserveFileTime(prop.getBoolean()); 
			}
		}	
		else if (prop.matches("FileTimeFormat"))
		{
			if (prop.isGet()) { 
				return sftpChannel.getFileTimeFormat();
			}
			else {
				sftpChannel.setFileTimeFormat(prop.getText());
			}
		}
		// Transfer mode
		else if (prop.matches("TransferMode")) {
			if (prop.isGet()) {
				return "" + sftpChannel.getTransferMode();
			}
			sftpChannel.setTransferMode(prop.getInt());
		}
		else if (prop.matches("DisableRealPath")) {
			if (prop.isGet()) {
				// The property is stored inverted: DisableRealPath true means
				// setRealPathEnabled(false), and the getter negates it back.
				return "" + !sftpChannel.isRealPathEnabled();
			}
			sftpChannel.setRealPathEnabled(!prop.getBoolean());
		}
		else if (prop.matches("MaxFileData")) {
			if (prop.isGet()) {
				return "" + sftpChannel.getMaxFileData();
			}
			sftpChannel.setMaxFileData(prop.getInt());
		}
		else if (prop.matches("ProtocolVersion")) {
			if (prop.isGet()) {
				return "" + sftpChannel.getProtocolVersion();
			}
			sftpChannel.setProtocolVersion(prop.getInt());
		}
		else if (prop.matches("IgnoreFileMaskCasing")) {
			if (prop.isGet()) {
				return "" + sftpChannel.isIgnoreFileMaskCasing();
			}
			sftpChannel.setIgnoreFileMaskCasing(prop.getBoolean());
		}
		else if (prop.matches("TransferredDataLimit")) {
			if (prop.isGet()) {
				return "" + sftpChannel.getTransferredDataLimit();
			}
			sftpChannel.setTransferredDataLimit(prop.getLong());
		}
		else if (prop.matches("ResetRemotePath")) {
			if (prop.isGet()) {
				return sftpChannel.getRemotePath();
			}
			// A set passes the value to resetRemotePath, while a get reads the ordinary remote
			// path.
			sftpChannel.resetRemotePath(prop.getValue());
		}
		// EOL markers for Sftp
		else if (prop.matches("LocalEOL")) {
			if (prop.isGet()) {
				return "" + sftpChannel.getLocalEol();
			}
			sftpChannel.setLocalEol(prop.getText());
		}
		else if (prop.matches("ServerEOL")) {
			if (prop.isGet()) {
				return "" + sftpChannel.getServerEol();
			}
			sftpChannel.setServerEol(prop.getText());
		}
		// Real Time Upload Properties
		else if (prop.matches("RealTimeUpload"))
		{
			if (prop.isGet()) {
				return "" + sftpChannel.isRealTimeUpload();
			}
			sftpChannel.setRealTimeUpload(prop.getBoolean());
		}
		else if (prop.matches("RealTimeUploadAgeLimit"))
		{
			if (prop.isGet()) {
				return "" + sftpChannel.getRealTimeUploadAgeLimit();
			}
			sftpChannel.setRealTimeUploadAgeLimit(prop.getInt());
		}
		else if(prop.matches("IgnoreEntries")) {
			if (prop.isGet()) {
				return StringUtils.join(",", ignoreEntries);
			}
			
			// The parsed list replaces the old one entirely and affects only entries added after
			// this set.
			String[] chunks = StringUtils.splitList(prop.getValue(), true, ",", false);
			ignoreEntries = chunks;
		}
		// Negotiated Protocol Version
		else if (prop.matches("NegotiatedProtocolVersion") && prop.isGet()) {
			return "" + sftpChannel.getNegotiatedProtocolVersion();
		}
		else if(prop.matches("AllowBackslashInName")) {
			if (prop.isGet()) {
				return ""+sftpChannel.isAllowBackslashInName();
			}
			sftpChannel.setAllowBackslashInName(prop.getBoolean());
		}
		else if(prop.matches("ReadLink") && !prop.isGet())
		{
			// Set-only, and unlike the other setters it returns the result of readLink as the
			// property value.
			return sftpChannel.readLink(prop.getValue(), false);
		}
		else if(prop.matches("MaxOutstandingPackets")) {
			if (prop.isGet()) {
				return ""+sftpChannel.getMaxOutstandingPackets();
			}
			sftpChannel.setMaxOutstandingPackets(prop.getInt());
		}
		else if(prop.matches("FileMaskDelimiter")) {
			if (prop.isGet()) {
				return sftpChannel.getFileMaskDelimiter();
			}
			sftpChannel.setFileMaskDelimiter(prop.getText());
		}
		else if(prop.matches("GetSymLinkAttrs")) {
			if (prop.isGet()) {
				return ""+sftpChannel.isGetSymLinkAttrs();
			}
			// updateSymLinkMode runs only when the value actually changes; setting the same value
			// again does nothing.
			if(sftpChannel.isGetSymLinkAttrs() != prop.getBoolean()) {
				sftpChannel.setGetSymLinkAttrs(prop.getBoolean());
				sftpChannel.updateSymLinkMode();
			}
		}
		else if (prop.matches("Append") && prop.isGet()) {
			// Action names: no-argument actions are triggered by a get, and actions that take the
			// value as their argument are triggered by a set. Each returns an empty string.
			append();
		}
		else if (prop.matches("CreateFile") && !prop.isGet()) {
			createFile(prop.getValue());
		}
		else if (prop.matches("DeleteFile") && !prop.isGet()) {
			deleteFile(prop.getValue());
		}
		else if (prop.matches("Download") && prop.isGet()) {
			download();
		}
		else if (prop.matches("Execute") && !prop.isGet()) {
			execute(prop.getValue());
		}
		else if (prop.matches("ListDirectory") && prop.isGet()) {
			listDirectory();
		}
		else if (prop.matches("MakeDirectory") && !prop.isGet()) {
			makeDirectory(prop.getValue());
		}
		else if (prop.matches("RemoveDirectory") && !prop.isGet()) {
			removeDirectory(prop.getValue());
		}
		else if (prop.matches("RenameFile") && !prop.isGet()) {
			renameFile(prop.getValue());
		}
		else if (prop.matches("UpdateFileAttributes") && prop.isGet()) {
			updateFileAttributes();
		}
		else if (prop.matches("Upload") && prop.isGet()) {
			upload();
		}
		else {
			return super.handleProperty(prop);
		}

		return "";
	}

	/** Appends to the remote file over SFTP and returns the operation id.
	 */
	public String appendAndGet() {
		this.requireChannelType(3);
		// Opcode 31 makes sendFile run without the upload flag but with the id flag, so a
		// non-empty id is tracked in pendingOperations.
		return performOperation(31,null);
	}
	
	/** Appends to the remote file over SFTP.
	 */
	 public void append() {
		 
		 this.requireChannelType(3);
		 // Opcode 30 calls sendFile with both flags false, an append that returns no id.
		 performOperation(30,null);
	 }

	 public void createFile(String uri) {
		 this.requireChannelType(3);
		 // An empty name is rejected with code 1107 before any connection is attempted.
		 if (uri.length() == 0) {
			 throw new AeadTagException(1107, "You must set RemoteFile before attempting a download or upload.");
		 }
		 performOperation(10,uri);
	 }
	
	/** Creates the remote file over SFTP and returns the operation id.
	 */  
    public String createFileWithResult(String file) {
    	this.requireChannelType(3);
        if (file.length() == 0) {
            throw new AeadTagException(1107, "You must set RemoteFile before attempting a download or upload.");
        }
        // Opcode 11 sets the remote file and asks createFile for an id.
        return performOperation(11,file);
    }
    
    /** Deletes the specified remote file over SFTP.
	*/  
    public void deleteFile(String uri) {
    	this.requireChannelType(3);
    	// The uri becomes the SFTP channel's remote file, so it stays set after the call.
    	this.performOperation(12, uri);
    }

    /** Deletes the specified remote file over SFTP and returns the operation id.
  	 */  
    public String deleteFileWithResult(String uri) {
    	this.requireChannelType(3);
    	return this.performOperation(13, uri);
    }
    
	 /** Downloads a file over the SCP or SFTP channel.
	 * For SCP a missing local or remote file is reported through onFailure.
	 */
	 public void download() {
		 // Throws code 1039 unless channelType is 2 or 3.
		 checkChannelType(2,3);
		 
		 if(this.channelType == 2) {
			// SCP validation reports through onFailure and returns without throwing. A download
			// needs a destination (stream or local file) and a source (remote file or remote
			// path).
			if (this.scpChannel.getDownloadStream() == null && StringUtils.isEmpty(this.scpChannel.getLocalFile())) {
				this.onFailure(1101, "You must set LocalFile or DownloadStream before attempting to download.");
			}
			else if (StringUtils.isEmpty(this.scpChannel.getRemoteFile())
					&& StringUtils.isEmpty(this.scpChannel.getRemotePath())) {
				this.onFailure(1101, "You must set RemoteFile or RemotePath before attempting a download or upload.");
			}
			else {
				this.performOperation(5,null);
			}
		 }
		 
		 else if(this.channelType == 3) {
			 // SFTP validation throws instead, and only RemoteFile is checked.
			 if (StringUtils.isEmpty(this.sftpChannel.getRemoteFile())) {
		            throw new AeadTagException(1107, "You must set RemoteFile before attempting a download or upload.");
			 }
			 this.performOperation(26,null);
		 }
	 }
	
	/** Same as download, but returns the operation id.
	 */
	 public String downloadAndGet() {
		 checkChannelType(2,3);
		 if(this.channelType == 2) {
	         if (this.scpChannel.getDownloadStream() == null && StringUtils.isEmpty(this.scpChannel.getLocalFile())) {
	             this.onFailure(1101, "You must set LocalFile or DownloadStream before attempting to download.");
	         }
	         else if (StringUtils.isEmpty(this.scpChannel.getRemoteFile()) && StringUtils.isEmpty(this.scpChannel.getRemotePath())) {
	                 this.onFailure(1101, "You must set RemoteFile or RemotePath before attempting a download or upload.");
	         }
	         else {
	            return this.performOperation(6,null);
	         }
	      }
		 else if(this.channelType == 3) {
	            if (StringUtils.isEmpty(this.sftpChannel.getRemoteFile())) {
	                throw new AeadTagException(1107, "You must set RemoteFile before attempting a download or upload.");
	            }
	            return this.performOperation(27,null);
		 }

	     // Reached when SCP validation fails, giving an empty id.
	     return "";
	 }

	 /** Lists the directory set by RemotePath over SFTP.
	  * Each listed entry is passed to addEntry.
	  */  
	  public void listDirectory() {
	        this.requireChannelType(3);
	        // The empty-path check applies only when the channel is already attached. An
	        // unattached channel goes straight to performOperation, which attaches it when
	        // connected without repeating the check.
	        if (this.sftpChannel.isAttached()
	                && this.sftpChannel.getRemotePath().length() == 0) {
	            throw new AeadTagException(1106, "You must set RemotePath before attempting to list the directory.");
	        }
	        performOperation(24,null);
	  }

	  /** Same as listDirectory, but returns the operation id.
	  */
	  public String listDirectoryAndGet() {
	        this.requireChannelType(3);
	        if (this.sftpChannel.isAttached()
	                && this.sftpChannel.getRemotePath().length() == 0) {
	            throw new AeadTagException(1106, "You must set RemotePath before attempting to list the directory.");
	        }
	        return performOperation(25,null);
	  }

	  /** Creates a remote directory over SFTP.
	   */
	 public void makeDirectory(String dir) {
	    	this.requireChannelType(3);
	    	// The directory name goes straight to the channel; no empty-name check is made.
	    	performOperation(20,dir);
	  }

	 /** Creates a remote directory over SFTP and returns the operation id.
	  */
	  public String makeDirectoryAndGet(String handle) {
		 this.requireChannelType(3);
		 return performOperation(21,handle);
	  }


	 /** Removes a remote directory over SFTP.
	   */
	  public void removeDirectory(String dir) { 
	    	this.requireChannelType(3);
	    	performOperation(22,dir); 
	  }

	  /** Removes a remote directory over SFTP and returns the operation id.
	   */
	  public String removeDirectoryAndGet(String dir) {
		  this.requireChannelType(3);
		  return performOperation(23,dir);
	  }

	  /** Renames the remote file over SFTP to the given name.
	  */
	  public void renameFile(String nn) {
	    	this.requireChannelType(3);
	    	// Only the new name is passed. setRemoteFile is not called, so the SFTP channel keeps
	    	// its current remote file.
	    	performOperation(14,nn);
	  }

	  /** Renames the remote file over SFTP and returns the operation id.
	   */
	  public String renameFileAndGet(String nn) {
		  this.requireChannelType(3);
		  return performOperation(15,nn);
	  }


	  // Streams
	  //--------------------------------------------------------------------------------
	  /** Sets the stream that downloaded data is written to (SCP or SFTP).
	  */
	public void setOutputStream(OutputStream value)
	{
		// Shell and exec types ignore the stream.
		if(this.channelType == 2) {
			this.scpChannel.setOutputStream(value);
		}
		else if(this.channelType == 3) {
			this.sftpChannel.setOutputStream(value);
		}
	}
	
	/** Applies the FileAttributes to the remote file over SFTP.
	 */
	public void updateFileAttributes() {
    	this.requireChannelType(3);
    	// Checked before connecting: a null fileAttributes throws code 1100.
    	if (fileAttributes == null) {
    		throw new AeadTagException(1100,
    			"FileAttributes must be set to a valid value before attempting to update remote file properties.");
    	}
    	performOperation(18,null);
	}

	  /** Same as updateFileAttributes, but returns the operation id.
	   */
	 public String updateFileAttributesAndGet() {
	    	this.requireChannelType(3);
	    	if (fileAttributes == null) {
	    		throw new AeadTagException(1100,
	    			"FileAttributes must be set to a valid value before attempting to update remote file properties.");
	    	}
	    	return performOperation(19,null);
	  }
	
	 /** Uploads a file over the SCP or SFTP channel.
	  * For SCP a missing local or remote file is reported through onFailure.
	  */
	 public void upload(){
		 checkChannelType(2,3);
		 
		 if(this.channelType == 2) {
	         // Upload checks the remote target before the local source, the reverse of download's
	         // order.
	         if (StringUtils.isEmpty(this.scpChannel.getRemoteFile())
	             && StringUtils.isEmpty(this.scpChannel.getRemotePath())) {
	             this.onFailure(1101, "You must set RemoteFile or RemotePath before attempting a download or upload.");
	         }
	         else if (this.scpChannel.getUploadStream() == null
	                && StringUtils.isEmpty(this.scpChannel.getLocalFile())) {
	         		this.onFailure(1101, "You must set LocalFile or DownloadStream before attempting to download.");
	         }
	         else {
	        	performOperation(7,null);
	         }
		 }
		 else if(this.channelType == 3) {
			 if (StringUtils.isEmpty(this.sftpChannel.getRemoteFile())) {
		            throw new AeadTagException(1107, "You must set RemoteFile before attempting a download or upload.");
			 }
			 // Opcode 28 calls sendFile with the upload flag set and the id flag clear.
			 performOperation(28,null);
		 }
	 }
	 
	  /** Same as upload, but returns the operation id.
	   */
	  public String uploadAndGet() {
		  checkChannelType(2,3);
		  
		  if(this.channelType == 2) {
            if (StringUtils.isEmpty(this.scpChannel.getRemoteFile())
                    && StringUtils.isEmpty(this.scpChannel.getRemotePath())) {
            	this.onFailure(1101, "You must set RemoteFile or RemotePath before attempting a download or upload.");
            }
            else if (this.scpChannel.getUploadStream() == null
                    && StringUtils.isEmpty(this.scpChannel.getLocalFile())) {
            	this.onFailure(1101, "You must set LocalFile or DownloadStream before attempting to download.");
            }
            else {
            	return performOperation(8,null);
            }
		  }
		  else if(this.channelType == 3) {
			 if (StringUtils.isEmpty(this.sftpChannel.getRemoteFile())) {
		            throw new AeadTagException(1107, "You must set RemoteFile before attempting a download or upload.");
			 }
			 // Opcode 29 calls sendFile with both the upload and id flags set.
			 return performOperation(29,null);
		  }		  		
	      return "";
	  }

	  
	
	/** Sets the stream that uploaded data is read from (SCP or SFTP).
	  */
	 public void setInputStream(InputStream inStream)
	 {
		if(this.channelType == 2) {
				this.scpChannel.setInputStream(inStream);
		}
		else if(this.channelType == 3) {
			this.sftpChannel.setInputStream(inStream);
		}
	 }
	// Operation Methods
	//--------------------------------------------------------------------------------
	/** Sends a command over the shell or exec channel. Empty commands are ignored.
	*/
	public void execute(String cmd)
	{
		// The type check comes before the empty-command check, so even an empty command throws
		// 1039 when channelType is SCP or SFTP.
		this.checkChannelType(0,1);
		
		if (StringUtils.isEmpty(cmd)) {
			return;
		}
		
		if(this.channelType == 0) {
			// Opcode 1 reuses the shared shell channel and opcode 3 the shared exec channel;
			// neither returns an id.
			this.performOperation(1,cmd);
		}
		
		if(this.channelType == 1) {
			this.performOperation(3,cmd);
		}
	}
	
	/** Sends a command over a new shell or exec channel and returns the operation id.
	*/
	public String executeForOutput(String cmd)
	{
		checkChannelType(0,1);
		
		if (StringUtils.isEmpty(cmd)) {
			return "";
		}
		
		if(this.channelType == 0) {
			// Opcode 2 opens a new shell channel with the template's settings and returns the id
			// that processState produces.
			return this.performOperation(2,cmd);
		}
		else if(this.channelType == 1) {
			String response = this.performOperation(4,cmd);
			// The template's stdin file and pending data are cleared after the run so that the
			// next copied channel does not inherit them.
			this.execChannel.setStdInFile("");
			this.execChannel.setPendingData((byte[])null);
			return response;
		}
		
		return "";
	}
	
	// Internal Logic
	//--------------------------------------------------------------------------------
	/** Runs an operation on the matching channel. Operations that return an id
	 * are recorded in pendingOperations until they finish.
	 */
	private String performOperation(int opCode, Object opArg)
	{	
		// Stays empty unless the selected case sets it. Opcodes 1, 3, 5, 7, 9, 16, 17 and unknown
		// codes return "".
		String r = "";
		
		QuerySession usedChannel = null;
		// Every opcode runs under stateLock, the lock closeChannel also takes, so an operation and
		// a close do not interleave their state changes.
		synchronized (this.stateLock) {
			
			// Every opcode except 9 connects first when needed; opcode 9 only stores a local path.
			if ((opCode != 9)
				&& !this.isConnected()) {
				this.connect(true);
			}
			
			// SFTP operations need the SFTP channel attached
			if ((opCode >= 9) && (opCode <= 31)) {
		        // SFTP opcodes 9 to 31 attach the shared SFTP channel when connected. If
		        // connecting did not succeed, the channel is left unattached.
		        if (!this.sftpChannel.isAttached() && this.isConnected()) {
		                this.sftpChannel.attach(this);
		        }
			}
			
			// Opcodes 1-2 are shell, 3-4 exec, 5-8 SCP and 9-31 SFTP. In each pair, the even
			// shell, exec or SCP code (2, 4, 6, 8) and the odd SFTP code (11, 13 ... 31) are the
			// variants that yield an operation id.
			switch (opCode) {
				case 1: { // shell command
					TerminalChannel xShell = this.shellChannel;
					xShell.setCommand((String)opArg);
					if (!xShell.isAttached()) {
						xShell.attach(this);
					}

					// processState's result is dropped here; only opcode 2 keeps it as an id.
					xShell.processState();
					break;
				}
				case 2: { // shell command on a new channel
					TerminalChannel xShell = (TerminalChannel)this.openChannel(0);
					// The fresh channel takes its settings from the template shell channel and is
					// marked ready before being attached.
					xShell.copyFrom(this.shellChannel);
					xShell.setCommand((String)opArg);
					xShell.setReady(true);
					if (!xShell.isAttached()) {
						xShell.attach(this);
					}
					r = xShell.processState();
					// Recording the fresh channel lets cancelOperation and channel cleanup find it
					// by id.
					usedChannel = xShell;
					break;
				}
				case 3: { // exec command
					ExecChannel xExec = this.execChannel;
					xExec.setCommand((String)opArg);
					if (!xExec.isAttached()) {
						xExec.attach(this);
					}
					xExec.execute();
					break;
				}
				case 4: { // exec command on a new channel
					ExecChannel xExec = (ExecChannel)this.openChannel(1);
					xExec.copyFrom(this.execChannel);
					xExec.setCommand((String)opArg);
					xExec.setReady(true);
					if (!xExec.isAttached()) {
						xExec.attach(this);
					}
					r = xExec.execute();
					usedChannel = xExec;
					break;
				}
				case 5: { // SCP download
					ScpChannel xSCP = this.scpChannel;
					// The same ScpChannel class handles both directions, and setDownload selects
					// the direction before the transfer starts.
					xSCP.setDownload(true);
					if (!xSCP.isAttached()) {
						xSCP.attach(this);
					}
					xSCP.download();
					break;
				}
				case 6: { // SCP download on a new channel
					ScpChannel xSCP = (ScpChannel)this.openChannel(2);
					xSCP.copyFrom(this.scpChannel);
					xSCP.setDownload(true);
					xSCP.setReady(true);
					if (!xSCP.isAttached()) {
						xSCP.attach(this);
					}
					r = xSCP.download();
					usedChannel = xSCP;
					break;
				}
				case 7: {  // SCP upload
					ScpChannel xSCP = this.scpChannel;
					xSCP.setDownload(false);
					if (!xSCP.isAttached()) {
						xSCP.attach(this);
					}
					xSCP.upload();
					break;
				}
				case 8: { // SCP upload on a new channel
					ScpChannel xSCP = (ScpChannel)this.openChannel(2);
					xSCP.copyFrom(this.scpChannel);
					xSCP.setDownload(false);
					xSCP.setReady(true);
					if (!xSCP.isAttached()) {
						xSCP.attach(this);
					}
					r = xSCP.upload();
					usedChannel = xSCP;
					break;
				}
				case 9: { // set SFTP local file
					SftpChannel Sftp = this.sftpChannel;
					Sftp.setLocalFile((String)opArg);
					// A new local file empties the entries list, just as a new listing does.
					this.entries.clear();
					break;
				}
				case 10: // create file
				case 11: {
					SftpChannel Sftp = this.sftpChannel;
					Sftp.setRemoteFile((String)opArg);
					// The boolean asks for an id: true for 11, false for 10. The same pattern
					// holds for each SFTP pair below.
					r = Sftp.createFile(opCode == 11);
					usedChannel = Sftp;
					break;
				}
				case 12: // delete file
				case 13: {
					SftpChannel Sftp = this.sftpChannel;
					Sftp.setRemoteFile((String)opArg);
					r = Sftp.deleteFile(opCode == 13);
					usedChannel = Sftp;
					break;
				}
				case 14: // rename file
				case 15: {
					SftpChannel Sftp = this.sftpChannel;
					r = Sftp.renameFile((String)opArg,opCode == 15);
					usedChannel = Sftp;
					break;
				}
				case 16: { // remote flag
					// Opcodes 16 and 17 store into fields and leave r empty, so getRemoteFlag and
					// getFileAttributes read those fields after the call.
					remoteFlag = this.sftpChannel.fetchRemoteFlag(false);
					break;
				}
				case 17: { // file attributes
					fileAttributes = this.sftpChannel.fetchFileAttributes(false);
					break;
				}
				case 18: // update file attributes
				case 19: {
					SftpChannel Sftp = this.sftpChannel;
					r = Sftp.updateFileAttributes(fileAttributes,opCode == 19);
					usedChannel = Sftp;
					break;
				}
				case 20: // make directory
				case 21: {
					SftpChannel Sftp = this.sftpChannel;
					r = Sftp.makeDirectory((String)opArg,opCode == 21);
					usedChannel = Sftp;
					break;
				}
				case 22: // remove directory
				case 23: {
					SftpChannel Sftp = this.sftpChannel;
					r = Sftp.removeDirectory((String)opArg,opCode == 23);
					usedChannel = Sftp;
					break;
				}
				case 24: // list directory
				case 25: {
					SftpChannel Sftp = this.sftpChannel;
					// Cleared before listing so that entries holds only this listing's results,
					// which arrive through addEntry.
					this.entries.clear();
					r = Sftp.listDirectory(opCode == 25);
					usedChannel = Sftp;
					break;
				}
				case 26: // download
				case 27: {
					SftpChannel Sftp = this.sftpChannel;
					r = Sftp.download(opCode == 27);
					usedChannel = Sftp;
					break;
				}
				case 28: // upload
				case 29:
				case 30: // append
				case 31: {
					SftpChannel Sftp = this.sftpChannel;
					// First flag for 28 and 29, second for 29 and 31. So 28 uploads, 29 uploads
					// with an id, 30 appends, and 31 appends with an id.
					r = Sftp.sendFile((opCode == 28) || (opCode == 29),
							(opCode == 31)|| (opCode == 29));
					usedChannel = Sftp;
					break;
				}
				default:
					break;
			}			
			
			// An id is stored only when a channel was recorded and the result is non-empty, keyed
			// by the id itself.
			if ((usedChannel != null) && !StringUtils.isEmpty(r)) {
				NamedValue namedValue = new NamedValue(r, usedChannel);
				Tables.put(this.pendingOperations, r, namedValue);
			}
		}

		return r;
	}

	
	/** Cancels the pending operation with the given id, if any.
	*/
	public void cancelOperation(String operationId) {
		// Unknown ids are ignored. SFTP operations are cancelled through the shared SFTP channel
		// by id, and other channels get status 1040. The entry stays in pendingOperations until a
		// callback removes it.
		NamedValue nv = (NamedValue)Tables.get(pendingOperations, operationId);
		if (nv != null) {
			if (nv.value instanceof SftpChannel) {
				sftpChannel.cancelOperation(operationId);
			}
			else {
				nv.value.setStatus(1040, "Operation has been canceled.");
			}
		}
	}

	private String channelTypeName(int channelType)
	{
		switch (channelType) {
			case 0: return "SShell";
			case 1: return "SExec";
			case 2: return "SCP";
			case 3: return "Sftp";
			default: break;
		}
		
		return "Unknown";
	}

	private void requireChannelType(int mustBeType) throws AeadTagException
	{
         // -1 matches no channel type, so only mustBeType passes.
         this.checkChannelType(mustBeType,-1);
	}
	
	// Throws unless the current channel type is ct1 or ct2 (-1 for none).
	private void checkChannelType(int ct1,int ct2)
        throws AeadTagException
    {
        // Example: checkChannelType(2,3) while the type is 0 throws 1039 with "... A channel of
        // type 'SCP' or 'Sftp' is required but does not exist ...".
        if ((ct1 != channelType)
        	&& (ct2 != channelType)) {
            String msg = "This operation cannot be completed with the selected ChannelType."
            			+ " A channel of type '" + channelTypeName(ct1);
            if (ct2 != -1) {
            	msg += "' or '";
            	msg += channelTypeName(ct2);
            }
            msg += "' is required but does not exist. Set ChannelType and try again.";
            throw new AeadTagException(1039,msg);
        }
    }


	
	/** Logs the given packet as an "Info" message when the log level is above 1.
	*/
	public void sendInfoMessage(PacketBuffer origMsg, boolean withCrLF)
	{
		// Nothing is logged at level 1 or below. At level 2 the packet is logged, and above 2
		// PacketFormatter gets true as its third argument.
		if (this.getLogLevel() > 1) {
			this.log(this.getLogLevel(),
				PacketFormatter.format(origMsg, withCrLF, this.getLogLevel() > 2, this.getLogOptions()),
				"Info");
		}
	}

	@Override
	protected void registerChannels()
	{
		super.registerChannels();

		// After the superclass registration, the four template channels are registered in
		// ServerListener under their channel ids.
		Tables.put(ServerListener, shellChannel.getChannelId(), shellChannel);
		Tables.put(ServerListener, execChannel.getChannelId(), execChannel);
		Tables.put(ServerListener, scpChannel.getChannelId(), scpChannel);
		Tables.put(ServerListener, sftpChannel.getChannelId(), sftpChannel);
	}

	/** Closes the channel of the current channel type.
	 * SCP and SFTP are closed only once.
	 */
	@Override
	public void closeChannel() throws AeadTagException
    {
		// SCP close tests and sets the flag under stateLock and signals waiters on the lock, then
		// runs closeTransfer outside it. Later calls return at once.
		if(this.channelType == 2) {
	        synchronized (this.stateLock) {
	            if (this.scpClosed) {
	                return;
	            }
	            this.scpClosed = true;
	            Tables.signalAll(this.stateLock);
	        }
			this.closeTransfer();
			return;
		}
		
		if(this.channelType == 3) {
	        // While disconnected, SFTP close returns without setting the flag.
	        if (!this.isConnected()) {
	            return;
	        }
	        synchronized (this.stateLock) {
	            if (this.sftpClosed) {
	                return;
	            }
	            this.sftpClosed = true;
	            Tables.signalAll(this.stateLock);
	        }
			// The superclass disconnect is called directly rather than this class's.
			super.disconnect();
			return;
		}

		// Shell, exec and any other type disconnect the whole session.
		this.disconnect();
    }

	/** Detaches the open channels. A failure while closing is passed to each
	* channel as its status; finished, detached SCP channels are removed.
	*/
	@Override
	public void cleanupChannels() throws AeadTagException
	{
		// A closeChannels failure is caught and not rethrown; its code and message are copied onto
		// each channel's status below.
		AeadTagException ex = null;
		try
		{
			this.closeChannels(0);
		}
		catch (AeadTagException e)
		{
			ex = e;
		}

		Hashtable chTab = this.getChannelTable();
		Vector removeList = new Vector();

		// Each registered channel is detached when its type's condition holds: exec when ready and
		// past stage 0, shell and SCP when ready, SFTP when not finished.
		for (Cursor en = Tables.keys(ServerListener); en.hasNext();) {
			QuerySession ch = (QuerySession)Tables.get(chTab, (String)en.next());
			if (ex != null) {
				ch.setStatus(ex.getCode(), ex.getMessage());
			}
			
			if (ch instanceof ExecChannel) {
				if ((ch != null) && ch.isReady()
					&& (ch.getStage() != 0)) {
						ch.onDetach();
				}
			}
			else if (ch instanceof TerminalChannel) {
				if ((ch != null) && ch.isReady()) {
					ch.onDetach();
				}
			}
			else if (ch instanceof ScpChannel) {
				if ((ch != null) && ch.isReady()) {
					ch.onDetach();
					if (ch.isFinished()
						&& !ch.isAttached()) {
						// Ids are collected here and removed after the loop, so ServerListener is
						// not changed while its keys are being walked.
						removeList.add(ch.getChannelId());
					}
				}
			}
			else if ((ch instanceof SftpChannel) && (ch != null)) {
				if (!ch.isFinished()) {
					ch.onDetach();
				}
			}
		}

		for (int i = removeList.size() - 1; i >= 0; --i) {
			ServerListener.remove(removeList.get(i));
		}
	}
	
	/** Cancels all pending operations, cleans up the channels until none
	* is pending and then closes the session.
	*/
	@Override
	public void closeSession(boolean notify)
	{
		// Cancelling only marks operations. The loop then keeps running cleanupChannels for as
		// long as any id remains, relying on the notify callbacks to empty the table before the
		// session closes.
		if (Tables.size(pendingOperations) > 0) {
			for (Cursor en = Tables.keys(pendingOperations); en.hasNext();) {
				this.cancelOperation((String)en.next());
			}
			while (Tables.size(pendingOperations) > 0) {
				this.cleanupChannels();
			}
		}
		
		super.closeSession(notify);
	}

	@Override
	protected void initChannel(SshChannel channel)
	{
		// SCP channels are also kept in the channel table.
		if (channel instanceof ScpChannel) {
			// SCP channels are added to the channel table, where cleanupChannels looks channels
			// up, before onFinish runs.
			Tables.put(this.getChannelTable(), channel.getChannelId(), channel);
		}

		((QuerySession)channel).onFinish();
	}
	
	/**
	 * Setup packets go to onEvent, output to onResult, and extended data, with its type string and
	 * result array, to onRequest.
	 */
	@Override
	protected void handleChannelSetup(SshChannel channel,
			PacketBuffer data) {
		((QuerySession)channel).onEvent(data);
	}
	
	@Override
	protected void handleChannelOutput(SshChannel channel, PacketBuffer data) {
		((QuerySession)channel).onResult(data);
	}
	
	@Override
	protected void handleChannelExtended(SshChannel channel, String ec, PacketBuffer data, boolean[] r) {
		((QuerySession)channel).onRequest(ec, data, r);
	}

	/**
	 * Searches ServerListener for a free id, starting at nextChannelId and wrapping modulo
	 * getMaxChannels; a full lap back to the start throws 1020. Example with a maximum of 4,
	 * nextChannelId 2 and ids 2 and 3 taken: it tries 2, then 3, then 0, which is free.
	 */
	private QuerySession openChannel(int st)
	{
		// Get the next free channel id.
		int chId = this.nextChannelId;
		while (Tables.get(ServerListener, "" + chId) != null) {
			chId = (chId + 1) % this.getMaxChannels();
			if (chId == this.nextChannelId) {
				throw new AeadTagException(1020, "No channels available.");
			}
		}
		// nextChannelId is left on the id just taken, so the next search starts there and steps
		// past it.
		this.nextChannelId = chId;
		this.logDebug("Attempting to open \"session\" channel [" + chId + "].");
		QuerySession ch = null;
		// Callers pass only 0 to 3, the codes that create a channel.
		switch (st) {
			case 0: ch = new TerminalChannel("" + chId); break;
			case 1: ch = new ExecChannel("" + chId); break;
			case 2: ch = new ScpChannel("" + chId); break;
			case 3: ch = new SftpChannel("" + chId); break;
			default: break;
		}
		
		ch.init(chId, this.getWindowSize(), this.getMaxPacketSize());
		
		// Registered under the decimal id string that the search used.
		Tables.put(ServerListener, "" + chId, ch);
		return ch;
	}
	
	@Override
	public void onError(int code, String message) {
		if (this.eventListener != null) {
			eventListener.onError(code, message);
		}
	}
	
	@Override
	public void onStatusMessage(String operationId, int detailedCode,
			String description, String detailedDescription) {
		if (this.eventListener != null) {
			// Only operationId, detailedCode and description are forwarded; detailedDescription is
			// not passed on.
			eventListener.onStatus(operationId, detailedCode, description);
		}
	}
	
	@Override
	public void onClosed(int code, String message) {
	    // For SFTP, open handles are closed and the channel is reset before the listener hears of
	    // the close.
	    if(channelType == 3) {
	       sftpChannel.closeHandles();
           sftpChannel.reset();
	    }
	    if (this.eventListener != null) {
	        eventListener.onClosed(code, message);
	    }
	}
	
	@Override
	public void onFailure(int code, String message) {
		if (this.eventListener != null) {
			// Failures carry no operation id: an empty id and empty extra fields.
			eventListener.onMessage("",code, message,"","");
		}
	}
	
	public void notifyMessage(String operationId, int detailedCode, String description) {
		// Unlike notifyStatusCode and the notifyOperation* methods, this leaves pendingOperations
		// untouched.
		if (this.eventListener != null) {
			eventListener.onMessage(operationId,detailedCode, description,"","");
		}
	}
	
	public void notifyDetailedMessage(String operationId, int detailedCode,
			String description, String stateId,
			String serverDirection) {
		if (this.eventListener != null) {
			eventListener.onMessage(operationId,detailedCode, description,stateId,serverDirection);
		}
	}
	
	public void onChannelData(String operationId, SshChannel channel, byte[] data) {
		if (this.eventListener != null) {
			eventListener.onData(operationId, data);
		}
	}
	
	public void onChannelExtendedData(String operationId, SshChannel channel, byte[] data) {
		if (this.eventListener != null) {
			eventListener.onExtendedData(operationId, data);
		}
	}
	
	/** Records a directory entry unless its name is in the ignore list.
	*/
	public void addEntry(String operationId, DirEntry entry) {
		
		// Exact string match against each ignored name; a match drops the entry without notifying
		// the listener.
		for(int i = 0; i < ignoreEntries.length; i++) {
			if(entry.getFileName().equals(ignoreEntries[i])) {
				return;
			}
		}
		
		// Stored before the listener is told, so getEntries already holds the entry during
		// onEntry.
		entries.addElement(entry);
		
		if (this.eventListener != null) {
			eventListener.onEntry(operationId,entry.getPath(), entry.getFileName(), entry.getSize(), entry.getModifiedTime(), entry.getPermissions(), entry.isDirectory());
		}
	}
	
	public void notifyOutput(String operationId, int detailedCode, String description, String instanceId, String serverDirection) {
		if (this.eventListener != null) {
			eventListener.onOutput(operationId,detailedCode, description,instanceId,serverDirection);
		}
	}
	
	public void notifyNames(String operationId,int detailedCode, String description, String entry, String description2, String[] names) {
		if (this.eventListener != null) {
			eventListener.onNames(operationId, detailedCode, description, entry, description2, names);
		}
	}
	
	public void notifyFileData(String operationId, int detailedCode,
			String description, String handle, String volume, long transferredBytes,
			int countInBytes, byte[] data) {
		if (this.eventListener != null) {
			// A new one-element flag array starting at false is passed, and whatever the listener
			// writes into it is discarded.
			boolean[] r = new boolean[1];
			r[0] = false;
			eventListener.onFileData(operationId,detailedCode, description, handle, volume, transferredBytes, countInBytes,
					data, r);
		}
	}
	
	public void notifyFileDataWithFlag(String operationId, int detailedCode,
			String description, String handle, String volume, long transferredBytes,
			int countInBytes, byte[] data, boolean[] r) {
		// Here the caller's array is passed on, so the listener's answer reaches the caller.
		if (this.eventListener != null) {
			eventListener.onFileData(operationId,detailedCode, description, handle, volume, transferredBytes, countInBytes,
					data, r);
		}
	}
	
	public void notifyStatusCode(String operationId, int detailedCode, String message, int code) {
		// Removing the id ends tracking for that operation, and closeSession's loop waits for
		// these removals. Removing an absent id changes nothing.
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onStatusCode(operationId,detailedCode, message,code);
		}
	}

	public void notifyOperationResult(String operationId, int detailedCode, String description, String name, String by, String volume) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationResult(operationId,detailedCode, description,name,by,volume);
		}
	}
	
	public void notifyOperationDone(String operationId, int detailedCode, String description, String by, String name,
			String server) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationDone(operationId,detailedCode, description,by,name,server);
		}
	}
	
	public void notifyOperationProgress(String operationId, int detailedCode, String description, String by, String name,
			String server) {
		// As in the other notifyOperation* methods, the id leaves pendingOperations here.
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationProgress(operationId,detailedCode, description, by, name, server);
		}
	}
	
	public void notifyOperationStatus(String operationId, int detailedCode, String description, String by, String name) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationStatus(operationId,detailedCode, description, by, name);
		}
	}
	
	public void notifyOperationInfo(String operationId, int detailedCode, String description, String by, String name) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationInfo(operationId,detailedCode, description, by, name);
		}
	}
	
	public void notifyOperationError(String operationId, int detailedCode, String description, String by) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationError(operationId,detailedCode, description, by);
		}
	}
	
	public void notifyOperationWarning(String operationId, int detailedCode, String description, String by) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationWarning(operationId,detailedCode, description, by);
		}
	}
	
	public void notifyOperationDetail(String operationId, int detailedCode, String description, String by, String name) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationDetail(operationId,detailedCode, description, by, name);
		}
	}
	
	public void notifyOperationStatusFull(String operationId, int detailedCode, String description, String by, String name, String volume) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationStatusFull(operationId,detailedCode, description,by, name,volume);
		}
	}
	
	public void notifyOperationMessage(String operationId, int detailedCode, String description, String by, String name) {
		pendingOperations.remove(operationId);
		if (this.eventListener != null) {
			eventListener.onOperationMessage(operationId,detailedCode, description, by, name);
		}
	}
}
