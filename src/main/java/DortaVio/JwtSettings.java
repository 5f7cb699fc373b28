package DortaVio;

import java.util.Hashtable;

/**
 * What a signed JWT is built from: the signature algorithm, the extra header fields,
 * the claims (issuer, subject, audience, scope, lifetime and extra ones) and the key
 * store holding the signing key.
 */
public class JwtSettings {

    private String algorithm = "RS256";
    private final Hashtable headers = new Hashtable();
    private final Hashtable claims = new Hashtable();
    private int expirySeconds = 3600;
    private String issuer = "";
    private String scope = "";
    private String audience = "";
    private String subject = "";
    private int keyType = 0;
    private String storePath = "";
    private String storePassword = "";
    private String alias = "*";

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /** Extra fields of the JWT header. */
    public Hashtable getHeaders() {
        return headers;
    }

    /** Extra claims of the JWT. */
    public Hashtable getClaims() {
        return claims;
    }

    public int getExpirySeconds() {
        return expirySeconds;
    }

    public void setExpirySeconds(int seconds) {
        expirySeconds = seconds;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** Type of the key store: 2 PKCS#12 file, 3 PKCS#12 blob, 4 JKS file, 5 JKS blob, 6 PEM key file, 7 PEM key blob. */
    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getStorePassword() {
        return storePassword;
    }

    public void setStorePassword(String storePassword) {
        this.storePassword = storePassword;
    }

    /** The alias (or subject) of the key in the store; "*" for the first one. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
