/*
 * Holds firewall or proxy connection settings: host, port, type, user, password, an authorization
 * string derived from them, and auto-detection. While the flag set by setConnected is true, the
 * setters for authorization, host, password, port, type, user and auto-detect throw
 * AeadTagException with code 211. Such changes must therefore happen before connecting. Setting
 * the user or password recomputes authorization from both values, and setting the type can fill in
 * a default port.
 */
package DortaVio;

public class FirewallSettings extends ConfigBase {

    private boolean connected = false;
    private String authorization = "";
    private String host = "";
    private String password = "";
    private int port = 0;
    private int type = 0;
    private String user = "";
    private boolean autoDetect = false;

    private String detectedAddress = "";

    private String detectedHost = "";

    private boolean enabled = true;

    public FirewallSettings() {
        super();
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }

    public String getUser() {
        return user;
    }

    public boolean isAutoDetect() {
        return autoDetect;
    }

    public void setAuthorization(String authorization) throws AeadTagException {
        if (this.connected) {
            throw new AeadTagException(211, "Cannot change Firewall Authorization while connected.");
        }
        // Null is stored as empty. A later setUser or setPassword call overwrites this value.
        this.authorization = authorization != null ? authorization : "";
    }

    /**
     * @param host the host to set
     */
    public void setHost(final String host) {
        if (this.connected) {
            throw new AeadTagException(211, "Cannot change Firewall Host while connected.");
        }
        this.host = host != null ? host : "";
    }

    /**
     * @param password the password to set
     */
    public void setPassword(final String password) {
        if (this.connected) {
            throw new AeadTagException(211, "Cannot change Firewall Password while connected.");
        }
        this.password = password != null ? password : "";
        this.rebuildAuthorization();
    }

    /**
     * @param port the port to set
     */
    public void setPort(final int port) {
        if (this.connected) {
            throw new AeadTagException(211, "Cannot change Firewall Port while connected.");
        }
        this.port = port;
    }

    /**
     * @param type the type to set
     */
    public void setType(final int type) {
        if (this.connected) {
            throw new AeadTagException(211, "Cannot change Firewall Type while connected.");
        }
        // A default port applies only while port is still 0 and the new type is nonzero. Type 1
        // gives 80 and any other nonzero type gives 1080, so setType(2) on a fresh object leaves
        // port at 1080. A port set earlier is kept, and setType(0) never changes the port.
        this.type = type;
        if (this.port == 0 && this.type != 0) {
            this.port = this.type == 1 ? 80 : 1080;
        }
    }

    /**
     * @param user the user to set
     */
    public void setUser(final String user) {
        if (this.connected) {
            throw new AeadTagException(211, "Cannot change Firewall User while connected.");
        }
        this.user = user != null ? user : "";
        this.rebuildAuthorization();
    }

    public void setAutoDetect(final boolean autoDetect) {
        // The feature check comes before the connected check, so code 702 takes precedence over
        // 211. Turning auto-detect off skips the feature check.
        if (autoDetect && !StringUtils.isFeatureAvailable(FeatureFlags.ANDROID)) {
            throw new AeadTagException(702, "Automatic firewall detection functionality is not available in android.");
        }

        if (this.connected) {
            throw new AeadTagException(211, "Cannot change Firewall AutoDetect while connected.");
        }
        this.autoDetect = autoDetect;
    }

    private void rebuildAuthorization() {
        // With both user and password empty, authorization is cleared rather than hashed.
        if (this.user.length() == 0 && this.password.length() == 0) {
            this.authorization = "";
        } else {

            FirewallHash hash = new FirewallHash(null, new Object());

            hash.setMode(1);
            hash.setLimit(65535);
            // Hashes the bytes of user, a colon and password; for user a and password b the input
            // is the text a:b.
            hash.setInput(StringUtils.toBytes(this.user + ":" + this.password));

            try {
                // A failure inside process is swallowed, and the hex of whatever getOutput then
                // returns is still stored.
                hash.process(2);
            } catch (AeadTagException ex) {
            }

            this.authorization = StringUtils.toHex(hash.getOutput());
        }
    }

    public String getDetectedAddress() {
        return detectedAddress;
    }

    public String getDetectedHost() {
        return detectedHost;
    }

    public boolean isEnabledFlag() {
        return enabled;
    }

    public void setEnabled(boolean e) {
        this.enabled = e;
    }

    public void setConnected(boolean c) {
        this.connected = c;
    }

}
