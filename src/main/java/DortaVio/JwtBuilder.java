/*
 * Builds a signed JWT as three dot-joined base64url parts: a JSON header, a JSON claims object and
 * an RS256 signature from RsaSigner over a key store. createJwt wraps the settings and runs
 * buildToken. buildToken validates the store settings, builds both objects through startObject,
 * appendField and endObject, then signs header.claims.
 */
package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

public class JwtBuilder {

    private JwtSettings settings;

    private JwtBuilder(JwtSettings settings) {
        this.settings = settings;
    }

    public static String createJwt(JwtSettings settings) throws SqlException {
        JwtBuilder jwtBuilder = new JwtBuilder(settings);
        return jwtBuilder.buildToken();
    }

    private byte[] signPayload(String payload, int keyStore, String storePath, String password, String alias)
            throws SqlException {
        Object ks = null;

        RsaSigner keyStoreSigner = new RsaSigner();
        keyStoreSigner.setMode(2);
        // When StringUtils.isEmpty reports the password empty, the init overload used passes an
        // empty password with the option UseInternalSecurityAPI=true. Otherwise the password is
        // passed alone.
        if (StringUtils.isEmpty(password)) {
            keyStoreSigner.init(keyStore, storePath, "", alias, "UseInternalSecurityAPI=true");
        } else {
            keyStoreSigner.init(keyStore, storePath, password, alias);
        }

        keyStoreSigner.setData(payload);
        keyStoreSigner.sign();
        return keyStoreSigner.getSignature();

    }

    private String buildHeader() throws SqlException {
        final StringBuilder jsonData = new StringBuilder();

        this.startObject(jsonData);
        this.appendField(jsonData, "typ", "JWT");
        this.appendField(jsonData, "alg", this.settings.getAlgorithm());
        final Hashtable headers = this.settings.getHeaders();
        final Enumeration headerKeys = headers.keys();
        // Extra headers follow in Hashtable enumeration order, which is not defined. A key named
        // typ or alg adds a second member instead of replacing the first.
        while (headerKeys.hasMoreElements()) {
            String key = headerKeys.nextElement().toString();
            this.appendField(jsonData, key, headers.get(key));
        }
        this.endObject(jsonData);
        return jsonData.toString();
    }

    private String buildClaims() throws SqlException {
        final StringBuilder jsonData = new StringBuilder();

        this.startObject(jsonData);
        final int expiry = this.settings.getExpirySeconds();
        final long secondsSinceEpoch = StringUtils.now().getTime() / 1000L;
        // Issuer is the only claim checked, and its absence throws before any field is written.
        // Scope, audience and subject are simply omitted when empty.
        if (StringUtils.isEmpty(this.settings.getIssuer())) {
            throw ExceptionFactory.create("OAuthException",
                    "The OAuth JWT Issuer, OAuth JWT Scope, OAuth JWT Audience properties must be specified.",
                    new Object[0]);
        }
        if (!StringUtils.isEmpty(this.settings.getScope())) {
            this.appendField(jsonData, "scope", this.settings.getScope());
        }
        if (!StringUtils.isEmpty(this.settings.getAudience())) {
            this.appendField(jsonData, "aud", this.settings.getAudience());
        }
        this.appendField(jsonData, "iss", this.settings.getIssuer());
        this.appendField(jsonData, "iat", secondsSinceEpoch);
        // Times are whole seconds: at 1,000,000,000,500 ms, iat is 1,000,000,000, and an expiry of
        // 3600 gives exp 1,000,003,600.
        this.appendField(jsonData, "exp", secondsSinceEpoch + expiry);
        this.appendField(jsonData, "sub", this.settings.getSubject());
        final Hashtable claims = this.settings.getClaims();
        final Enumeration claimsKeys = claims.keys();
        while (claimsKeys.hasMoreElements()) {
            String key = claimsKeys.nextElement().toString();
            this.appendField(jsonData, key, claims.get(key));
        }
        this.endObject(jsonData);
        return jsonData.toString();
    }

    private void startObject(final StringBuilder jsonData) {
        jsonData.append("{");
    }

    private void appendField(final StringBuilder jsonData, final String name, final Object value) {
        // Null values and empty strings are dropped. Strings are quoted, Booleans become true or
        // false, and other types such as Long are written unquoted from toString. Every field ends
        // with a comma that endObject trims.
        if (value == null || value instanceof String && StringUtils.isEmpty(value.toString())) {
            return;
        }
        jsonData.append("\"" + name + "\":");
        if (value instanceof String) {
            jsonData.append("\"");
        }
        if (value instanceof Boolean) {
            jsonData.append(StringUtils.escapeJson(value.toString().toLowerCase(), false));
        } else {
            jsonData.append(StringUtils.escapeJson(value.toString(), false));
        }

        if (value instanceof String) {
            jsonData.append("\"");
        }
        jsonData.append(",");
    }

    private String endObject(final StringBuilder jsonData) {
        // Removes only the one trailing comma left by the last field; an object with no fields
        // becomes {}.
        if (jsonData.substring(jsonData.length() - 1).equals(",")) {
            jsonData.delete(jsonData.length() - 1, jsonData.length());
        }
        jsonData.append("}");
        return jsonData.toString();
    }

    private String buildToken() throws SqlException {
        final int keyStore = this.settings.getKeyType();
        final String storePath = this.settings.getStorePath();
        final String password = this.settings.getStorePassword();
        final String alias = this.settings.getAlias();
        final String algorithm = this.settings.getAlgorithm();
        // Store path, alias and a positive key type are required before anything is built; the
        // password may be empty.
        if (StringUtils.isEmpty(storePath) || StringUtils.isEmpty(alias) || keyStore <= 0) {
            throw ExceptionFactory.create("OAuthException",
                    "The OAuth JWT Store Path, OAuth JWT Store Password, OAuth JWT Scope properties must be specified.",
                    new Object[0]);
        }
        final String encodedHeader = StringUtils.toBase64Url(this.buildHeader());
        final String encodedClaims = StringUtils.toBase64Url(this.buildClaims());
        // Only RS256 is accepted, and any other value throws only after header and claims were
        // built. The signed input is the two encoded parts joined by a dot.
        if (!StringUtils.isEmpty(algorithm) && algorithm.equals("RS256")) {
            final String f = encodedHeader + "." + encodedClaims;
            final byte[] sig = this.signPayload(f, keyStore, storePath, password, alias);
            return encodedHeader + "." + encodedClaims + "." + StringUtils.encodeBase64Url(sig);
        }
        throw ExceptionFactory.create("OAuthException", "Unknown JWT signature algorithm.", new Object[0]);
    }

}
