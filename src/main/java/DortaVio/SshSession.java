/*
 * Adapts an SshClient to the ObjectStore and SshClientEvents interfaces. Most setters pass
 * settings straight to the client. openChannel opens one tunnel to the remote host and port and
 * keeps its handle, which send and disconnect then use. The client calls back into this object's
 * event methods; these log through the optional LogWriter, hand channel data to a sink, and check
 * the server key fingerprint in verify. setRemoteHost and setRemotePort must be called before
 * openChannel, because the tunnel reads them only at that point.
 */
package DortaVio;

final class SshSession implements ObjectStore, SshClientEvents {
    /**
     * The client is given this object, so its events arrive at the callback methods below. Every
     * forwarding method shares this single client.
     */
    private final SshClient core = new SshClient(this);
    /**
     * writeBytes uses this sink first; bufferSink gets data only while this is null.
     */
    private DataReceiver bytesSink;
    private BlockConsumer bufferSink;
    /**
     * Optional. Every log call checks it for null, so leaving it unset just turns logging off.
     */
    private LogWriter logger;
    /**
     * Stays null until openChannel stores the channel handle from openTunnel. The send methods and
     * disconnect pass it back to the client.
     */
    private String handle;
    /**
     * Stays null until setConnectionId receives non-null text.
     */
    private String logPrefix;
    /**
     * hostName and portNumber are read only when openChannel first opens the tunnel.
     */
    private String hostName;
    private int portNumber;
    /**
     * Compared with the server's md5 fingerprint in verify, ignoring case. "*" accepts any key,
     * and null or empty rejects every key.
     */
    private String expectedFingerprint;
    /**
     * Set only when verify finds a mismatch, and never cleared here. getLastError returns it.
     */
    private SqlException fingerprintError;

    public SshSession() {
    }

    public void setHost(String host) {
        this.core.setSshHost(host);
    }

    public void setPort(int port) {
        this.core.setSshPort(port);
    }

    public void setUser(String user) {
        this.core.setSshUser(user);
    }

    public void setPassword(String password) {
        this.core.setSshPassword(password);
    }

    public void setFingerprint(String fingerprint) {
        this.expectedFingerprint = fingerprint;
    }

    @Override
    public void send(byte[] data) {
        // Logs the call, its length and the raw bytes at level 3. The offset/length overload sends
        // without logging.
        if(this.logger != null) {
            this.logger.log(3, this.logPrefix, "Send Begin.");
            this.logger.log(3, this.logPrefix, "Send Data Length: " + data.length);
            this.logger.log(3, this.logPrefix, data);
        }

        this.core.sendBytes(this.handle, data);
    }

    @Override
    public void setOption(String rows) {
    }

    @Override
    public void setCertStore(String text) {
        this.core.setCertStore(text);
    }

    @Override
    public void setCertStoreType(int level) {
        this.core.setCertStoreType(level);
    }

    @Override
    public void setCertPassword(String text) {
        this.core.setCertPassword(text);
    }

    @Override
    public void setCertSubject(String hint) {
        this.core.setCertSubject(hint);
    }

    @Override
    public void setAuthMode(int level) {
        this.core.setAuthMode(level);
    }

    @Override
    public boolean isNoTerminal() {
        return this.core.isNoTerminal();
    }

    @Override
    public void setNoTerminal(boolean noTerinal) {
        this.core.setNoTerminal(noTerinal);
    }

    @Override
    public void setDataReceiver(DataReceiver sink) {
        this.bytesSink = sink;
    }

    @Override
    public void setBlockConsumer(BlockConsumer sink) {
        this.bufferSink = sink;
    }

    @Override
    public void disconnect() {
        // Closes the open channel before ending the session, and skips that step if no channel was
        // ever opened.
        if(this.handle != null) {
            this.core.closeChannel(this.handle);
        }

        this.core.disconnect();
    }

    @Override
    public int doEvents() {
        return this.core.doEvents();
    }

    @Override
    public void interrupt() {
        this.core.interrupt();
    }

    @Override
    public void wakeUp() {
        // notifyAll needs the monitor of core, so without this block it throws
        // IllegalMonitorStateException. It wakes any thread waiting on that monitor.
        synchronized(this.core) {
            this.core.notifyAll();
        }
    }

    @Override
    public void setRemoteHost(String host) {
        this.hostName = host;
    }

    @Override
    public void setRemotePort(int port) {
        this.portNumber = port;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void openChannel() {
        if(null == this.handle) {
            this.handle = this.core.openTunnel(this.hostName, this.portNumber, "127.0.0.1", 0);
        }

    }

    @Override
    public int getLocalPort() {
        // Always 0, whatever tunnel is open; getLocalHost likewise always returns null.
        return 0;
    }

    @Override
    public void reset() {
        this.core.reset();
    }

    @Override
    public String getLocalHost() {
        return null;
    }

    @Override
    public SqlException getLastError() {
        return this.fingerprintError;
    }

    @Override
    public void send(byte[] data, int offset, int len) {
        this.core.sendBytes(this.handle, data, offset, len);
    }

    @Override
    public String config(String command) {
        return this.core.config(command);
    }

    @Override
    public void setBlocking(boolean purgeBlocking) {
    }

    @Override
    public void setTimeout(int signal) {
        this.core.setTimeout(signal);
    }

    @Override
    public void queueMessage(int engine, String port, String userId, String authId) {
    }

    public void sendMessage(int engine, String port, String userId, String authId) {
        this.core.sendMessage(engine, port, userId, authId);
    }

    public void setCommand(String account) {
        this.core.setCommand(account);
    }

    @Override
    public void setLocalAddress(String text) {
    }

    @Override
    public void setLogger(LogWriter logListener) {
        this.logger = logListener;
    }

    @Override
    public void setFirewallHost(String text) {
    }

    @Override
    public void setConnectionId(String text) {
        // Null text keeps whatever prefix was set before.
        if(text != null) {
            this.logPrefix = "[Connection: " + text + "]";
        }

    }

    @Override
    public void addEntryByCode(int status, String msg) {
        if(this.logger != null) {
            this.logger.log(2, this.logPrefix, "Connected (" + status + " - " + msg + ")");
        }

    }

    @Override
    public void reportConnectionStatus(String appType, int authResult, String authToken) {
        if(this.logger != null) {
            this.logger.log(2, this.logPrefix, "ConnectionStatus: " + appType + " (" + authResult + " - " + authToken + ")");
        }

    }

    @Override
    public void removeEntryByCode(int reason, String desc) {
        if(this.logger != null) {
            this.logger.log(2, this.logPrefix, "Disconnected (" + reason + " - " + desc + ")");
        }

    }

    @Override
    public void renameEntryByCode(int reason, String type) {
        if(this.logger != null) {
            this.logger.log(0, this.logPrefix, "Socket Error (" + reason + " - " + type + ")");
        }

    }

    @Override
    public void setEntryValue(int index, String samples, String subType) {
    }

    @Override
    public void open(String message) {
        if(this.logger != null) {
            this.logger.log(3, this.logPrefix, "SSHChannelClosed: " + message);
        }

    }

    @Override
    public void writeBytes(String tag, byte[] data) {
        if(this.logger != null) {
            this.logger.log(4, this.logPrefix, "SSHChannelData:" + tag);
            this.logger.log(4, this.logPrefix, "Length: " + (data == null?0:data.length));
            this.logger.log(4, this.logPrefix, data);
        }

        // With both sinks unset, the data is only logged and then dropped. The block sink receives
        // the whole array, from offset 0 to data.length.
        if(this.bytesSink != null) {
            try {
                // Exceptions from a sink are caught and logged at level 4, so they do not reach
                // the client that raised the event.
                this.bytesSink.receive(data);
            } catch (Exception e) {
                if(this.logger != null) {
                    this.logger.log(4, this.logPrefix, "SSHChannelData," + StringUtils.getMessage(e));
                }
            }
        } else if(this.bufferSink != null) {
            try {
                this.bufferSink.accept(data, 0, data.length);
            } catch (Exception e) {
                if(this.logger != null) {
                    this.logger.log(4, this.logPrefix, "SSHChannelData," + StringUtils.getMessage(e));
                }
            }
        }

    }

    @Override
    public void close(String message) {
        if(this.logger != null) {
            this.logger.log(3, this.logPrefix, "SSHChannelEOF:" + message);
        }

    }

    @Override
    public void delete(String message) {
        if(this.logger != null) {
            this.logger.log(3, this.logPrefix, "SSHChannelOpened:" + message);
        }

    }

    @Override
    public void readBytes(String method, String data, byte[] start, boolean[] length) {
    }

    @Override
    public void exists(String header) {
    }

    @Override
    public void readBytesChecked(String header, String signature, byte[] cert, boolean[] storepass) {
    }

    @Override
    public void writeChecked(String message, String subject, byte[] signer) {
    }

    @Override
    public void listNames(String[] path) {
    }

    @Override
    public void query(String h709, String sn1, String sn2, String[] dn, boolean filename) {
    }

    @Override
    public void verify(byte[] key, String md5, String host, String sub_item_code, String type, String code, boolean[] username) {
        // The result goes back through username[0], which acts as an out-parameter. Example: with
        // expected "ab:cd" and md5 "AB:CD" the two strings match ignoring case, so the code falls
        // through to the last line and sets true. With expected "*" the result is true for any
        // key.
        if(this.expectedFingerprint != null && this.expectedFingerprint.length() > 0) {
            if(StringUtils.equalsIgnoreCase("*", this.expectedFingerprint)) {
                username[0] = true;
                return;
            }

            if(!StringUtils.equalsIgnoreCase(this.expectedFingerprint, md5)) {
                // The message puts the server's md5 in place of {0}, so the user sees the value to
                // configure. The error stays available through getLastError after verify returns
                // false.
                this.fingerprintError = new CodedSqlException("SSHFingerprintCert", StringUtils.format("The sever’s host key does not match the RSA2 key fingerprint configured in the connection. The fingerprint of the key from the server is: <{0}>. Please set the fingerprint connection property appropriately to connect.", md5));
                username[0] = false;
                return;
            }
        }

        // no configured fingerprint: the key is refused, as one that does not match
        username[0] = this.expectedFingerprint != null && this.expectedFingerprint.length() > 0;
    }

    @Override
    public void reportStatus(String action) {
        // Status text from the client is logged at level 3 and has no other effect.
        if(this.logger != null) {
            this.logger.log(3, this.logPrefix, "SSHStatus: " + action);
        }

    }
}
