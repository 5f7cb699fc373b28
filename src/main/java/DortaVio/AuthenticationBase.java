package DortaVio;

/**
 * Base of the authenticators that obtain credentials for a connection (for example from
 * a cloud metadata service). A subclass fills the result: the provider that issued the
 * credentials and connection properties ("Name=Value") to apply.
 */
abstract class AuthenticationBase {

    /** How the authenticator runs. */
    enum Mode {
        /** Obtains new credentials. */
        DEFAULT
    }

    protected final DbConnection dbConnection;
    protected final String name;
    protected final Mode mode;
    protected final AuthResult authWriter = new AuthResult();

    protected AuthenticationBase(DbConnection connection, String name, Mode mode) {
        this.dbConnection = connection;
        this.name = name;
        this.mode = mode;
    }

    /** Obtains the credentials and writes them to {@link #authWriter}. */
    protected abstract void authenticate() throws Exception;

    /**
     * Runs the authenticator and returns its result.
     */
    public AuthResult run() throws Exception {
        authenticate();
        return authWriter;
    }

    public String getName() {
        return name;
    }

    public Mode getMode() {
        return mode;
    }

    /** The credentials obtained: provider name and connection properties. */
    public static final class AuthResult {
        private String provider = "";
        private final StringBuilder properties = new StringBuilder();

        public void setProvider(String provider) {
            this.provider = provider == null ? "" : provider;
        }

        public String getProvider() {
            return provider;
        }

        /** Adds a "Name=Value" connection property. */
        public void appendProperty(String property) {
            if (property == null || property.length() == 0) {
                return;
            }
            if (properties.length() > 0) {
                properties.append(';');
            }
            properties.append(property);
        }

        /** The properties as a connection string. */
        public String getProperties() {
            return properties.toString();
        }

        @Override
        public String toString() {
            return getProperties();
        }
    }
}
