package DortaVio;

/**
 * Settings stub whose setters do nothing and whose getters return fixed values.
 *
 */
class StubCredential extends TransformSettings implements ConfigInterface {
    /**
     * Passes both values to the base settings.
     *
     * @param ver
     * @param keyid
     */
    public StubCredential(Object ver, Object keyid) {
        // All state is held by the base settings.
        super(ver, keyid);
    }

    /**
     * Does nothing.
     */
    public void setEndpoint(String hostname, int port, String userinfo) {
        // noop
    }

    /**
     * Does nothing.
     */
    public void setHost(String value) {
        // noop
    }

    /**
     * Always returns "3DES".
     */
    public String getAlgorithmName() {
        // The value is fixed and does not depend on the constructor arguments.
        return "3DES";
    }

    /**
     * Does nothing.
     */
    public void setRequired(boolean enable) {
        // noop
    }

    /**
     * Always returns false.
     */
    public boolean isEnabled() {
        // Stays false even after setRequired(true), since that setter keeps nothing.
        return false;
    }

    /**
     * Does nothing.
     */
    public void setCollection(String keys) {
        // noop
    }

    /**
     * Always returns an empty string.
     */
    public String getCollection() {
        // Always empty, whatever was passed to setCollection.
        return "";
    }

    /**
     * Does nothing.
     */
    public void setKeyName(String value) {
        // noop
    }

    /**
     * Always returns an empty string.
     */
    public String getKeyName() {
        return "";
    }
}
