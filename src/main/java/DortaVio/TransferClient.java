/*
 * Public facade over a TransferEngine. The constructor creates the engine with this object as its
 * callback and, unless another owner is given, as its owner, and sets it inactive with a 60
 * timeout. Getters delegate directly. Setters and operations rethrow the engine's
 * UnknownCurveException as an unchecked SocketErrorException. The engine reports back through
 * notifyMessage and notifyProgress, which forward to the listener if one is set.
 */
package DortaVio;

public class TransferClient implements TransferCallback {
    private TransferEngine engine = null;
    private TransferListener listener = null;

    public TransferClient() {
        this(null);
    }

    public TransferClient(TransferListener listener) {
        this(listener, null);
    }

    /**
     * The engine's constructing flag stays raised while the initial setActive and setTimeout run,
     * and is lowered afterwards; an UnknownCurveException during this setup is caught without
     * being reported.
     */
    public TransferClient(TransferListener listener, Object owner) {
        this.listener = listener;
        try {
            this.engine = new TransferEngine(this, owner == null ? this : owner);
            this.engine.constructing = true;
            this.engine.setActive(false);
            this.engine.setTimeout(60);
        } catch (UnknownCurveException e) {
        }
        this.engine.constructing = false;
    }

    /**
     * The listener may be replaced or cleared at any time; both notify methods read it when they
     * are called.
     */
    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public int getBufferSize() {
        return this.engine.getBufferSize();
    }

    /**
     * Same pattern as the other mutators: the checked engine exception is wrapped, so callers need
     * not declare it.
     */
    public void setBufferSize(int i) {
        try {
            this.engine.setBufferSize(i);
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public String getHost() {
        return this.engine.getHost();
    }

    public void setHost(String str) {
        try {
            this.engine.setHost(str);
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public boolean isConnected() {
        return this.engine.isConnected();
    }

    public String getCurrentDirectory() {
        return this.engine.getCurrentDirectory();
    }

    public void changeDirectory(String str) {
        try {
            this.engine.changeDirectory(str);
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public String getUsername() {
        return this.engine.getUsername();
    }

    public int getPort() {
        return this.engine.getPort();
    }

    public void setPort(int i) {
        try {
            this.engine.setPort(i);
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public String getPassword() {
        return this.engine.getPassword();
    }

    public int getReplyCode() {
        return this.engine.getReplyCode();
    }

    public void setTimeout(int i) {
        try {
            this.engine.setTimeout(i);
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public String resolvePath(String str) {
        try {
            return this.engine.resolvePath(str);
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public void disconnect() {
        try {
            this.engine.disconnect();
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public void connect() {
        try {
            this.engine.connect();
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public void logout() {
        try {
            this.engine.logout();
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    public void setPassword(String str) {
        try {
            this.engine.setPassword(str);
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    /**
     * Unlike the other methods, close() checks for a null engine before delegating.
     */
    public void close() {
        try {
            if (this.engine != null) {
                this.engine.close();
            }
        } catch (UnknownCurveException e) {
            throw new SocketErrorException(e);
        }
    }

    /**
     * Called by the engine; with no listener set, the message is dropped.
     */
    public void notifyMessage(int i, String str) {
        if (this.listener != null) {
            this.listener.onMessage(i, str);
        }
    }

    /**
     * Progress arguments are passed to the listener unchanged.
     */
    public void notifyProgress(int i, String str, String str2, int i2, int i3, int i4, String str3, boolean z) {
        if (this.listener != null) {
            this.listener.onProgress(i, str, str2, i2, i3, i4, str3, z);
        }
    }
}
