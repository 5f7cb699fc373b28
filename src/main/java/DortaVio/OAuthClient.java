package DortaVio;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * OAuth 2.0 client of a token endpoint: exchanges an authorization code, a refresh token,
 * client credentials or a password for an access token, and builds the authorization URL
 * of the code flow. Requests go through {@link HttpRequest} with the network settings
 * (proxy, firewall, TLS) of the connection.
 */
class OAuthClient {

    private String action = "";
    private String clientId = "";
    private String clientSecret = "";
    private String authorizationUrl = "";
    private String accessTokenUrl = "";
    private String callbackUrl = "";
    private String scope = "";
    private String state = "";
    private String authorizationCode = "";
    private String codeVerifier = "";
    private String user = "";
    private String password = "";
    private String accessToken = "";
    private String refreshToken = "";
    private int expiresIn = 0;
    private String tokenResponse = "";
    private final Map<String, String> extraParameters = new Hashtable<String, String>();
    private final Map<String, String> responseParameters = new Hashtable<String, String>();
    private HttpRequestMessage settings = new HttpRequestMessage();

    /**
     * A client set up from the OAuth settings of the context: OAuthClientId,
     * OAuthClientSecret, OAuthAuthorizationURL, OAuthAccessTokenURL (or OAuthRefreshTokenURL),
     * CallbackURL, Scope, OAuthRefreshToken, OAuthAccessToken.
     */
    static OAuthClient fromContext(QueryContext2 context) throws SqlException {
        OAuthClient client = new OAuthClient();
        client.settings = new HttpRequestMessage(context.getConfig());
        client.clientId = valueOf(context.getProperty("OAuthClientId"));
        client.clientSecret = valueOf(context.getProperty("OAuthClientSecret"));
        client.authorizationUrl = valueOf(context.getProperty("OAuthAuthorizationURL"));
        client.accessTokenUrl = valueOf(context.getProperty("OAuthAccessTokenURL"));
        String refreshUrl = valueOf(context.getProperty("OAuthRefreshTokenURL"));
        if (client.accessTokenUrl.length() == 0) {
            client.accessTokenUrl = refreshUrl;
        }
        client.callbackUrl = valueOf(context.getProperty("CallbackURL"));
        client.scope = valueOf(context.getProperty("Scope"));
        client.refreshToken = valueOf(context.getProperty("OAuthRefreshToken"));
        client.accessToken = valueOf(context.getProperty("OAuthAccessToken"));
        return client;
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    /**
     * Sets what {@link #execute()} does: "refresh" (refresh token), "code" (authorization
     * code), "client" (client credentials) or "password".
     */
    public void setAction(String action) {
        this.action = action == null ? "" : action.toLowerCase();
    }

    public String getAction() {
        return action;
    }

    public HttpRequestMessage getSettings() {
        return settings;
    }

    public void setSettings(HttpRequestMessage settings) {
        this.settings = settings;
    }

    public String getClientId() { return clientId; }
    public void setClientId(String v) { clientId = valueOf(v); }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String v) { clientSecret = valueOf(v); }
    public String getAuthorizationUrl() { return authorizationUrl; }
    public void setAuthorizationUrl(String v) { authorizationUrl = valueOf(v); }
    public String getAccessTokenUrl() { return accessTokenUrl; }
    public void setAccessTokenUrl(String v) { accessTokenUrl = valueOf(v); }
    public String getCallbackUrl() { return callbackUrl; }
    public void setCallbackUrl(String v) { callbackUrl = valueOf(v); }
    public String getScope() { return scope; }
    public void setScope(String v) { scope = valueOf(v); }
    public String getState() { return state; }
    public void setState(String v) { state = valueOf(v); }
    public String getAuthorizationCode() { return authorizationCode; }
    public void setAuthorizationCode(String v) { authorizationCode = valueOf(v); }
    public void setCodeVerifier(String v) { codeVerifier = valueOf(v); }
    public void setUser(String v) { user = valueOf(v); }
    public void setPassword(String v) { password = valueOf(v); }
    public String getAccessToken() { return accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String v) { refreshToken = valueOf(v); }
    public int getExpiresIn() { return expiresIn; }

    /** The body of the last token response. */
    public String getTokenResponse() {
        return tokenResponse;
    }

    /** Extra parameters sent with the authorization and token requests. */
    public Map<String, String> getExtraParameters() {
        return extraParameters;
    }

    /** The top-level values of the last token response (access_token, error...). */
    public Map<String, String> getResponseParameters() {
        return responseParameters;
    }

    /** The URL the user opens to grant access (authorization code flow). */
    public String buildAuthorizationUrl(String codeChallenge) {
        StringBuilder url = new StringBuilder(authorizationUrl);
        url.append(authorizationUrl.indexOf('?') >= 0 ? '&' : '?');
        url.append("response_type=code");
        append(url, "client_id", clientId);
        append(url, "redirect_uri", callbackUrl);
        append(url, "scope", scope);
        append(url, "state", state);
        if (codeChallenge != null && codeChallenge.length() > 0) {
            append(url, "code_challenge", codeChallenge);
            append(url, "code_challenge_method", "S256");
        }
        for (Map.Entry<String, String> e : extraParameters.entrySet()) {
            append(url, e.getKey(), e.getValue());
        }
        return url.toString();
    }

    /**
     * Requests a token for the action and keeps the access token, refresh token and
     * lifetime of the response.
     */
    public void execute() throws SqlException {
        StringBuilder form = new StringBuilder();
        if (action.equals("refresh")) {
            if (refreshToken.length() == 0) {
                throw new SqlException("OAuth", "No OAuth refresh token is available; authenticate again.");
            }
            form.append("grant_type=refresh_token");
            append(form, "refresh_token", refreshToken);
        } else if (action.equals("code") || action.length() == 0) {
            form.append("grant_type=authorization_code");
            append(form, "code", authorizationCode);
            append(form, "redirect_uri", callbackUrl);
            append(form, "code_verifier", codeVerifier);
        } else if (action.equals("client")) {
            form.append("grant_type=client_credentials");
            append(form, "scope", scope);
        } else if (action.equals("password")) {
            form.append("grant_type=password");
            append(form, "username", user);
            append(form, "password", password);
            append(form, "scope", scope);
        } else {
            throw new SqlException("OAuth", "Unknown OAuth action " + action + ".");
        }
        append(form, "client_id", clientId);
        append(form, "client_secret", clientSecret);
        for (Map.Entry<String, String> e : extraParameters.entrySet()) {
            if (!e.getKey().equalsIgnoreCase("scope") || action.equals("client")) {
                append(form, e.getKey(), e.getValue());
            }
        }
        if (accessTokenUrl.length() == 0) {
            throw new SqlException("OAuth", "The OAuthAccessTokenURL is not set.");
        }
        settings.setUrl(accessTokenUrl);
        settings.setMethod("POST");
        settings.setContentType("application/x-www-form-urlencoded");
        settings.setAccept("application/json");
        HttpRequest request = new HttpRequest(settings);
        request.setBodyUrl(form.toString());
        try {
            tokenResponse = new ChannelSink().send(request, "POST");
        } catch (SqlException e) {
            responseParameters.put("error", e.getMessage());
            throw e;
        } finally {
            request.reset();
        }
        parseResponse(tokenResponse);
        String error = responseParameters.get("error");
        if (error != null && error.length() > 0) {
            String description = responseParameters.get("error_description");
            throw new SqlException("OAuth", error + (description == null ? "" : ": " + description));
        }
    }

    private void parseResponse(String body) throws SqlException {
        responseParameters.clear();
        String text = body == null ? "" : body.trim();
        if (text.startsWith("{")) {
            JsonNode2 json = new JsonNode2();
            json.config("StringProcessingOptions=1");
            json.setInput(text);
            try {
                json.parse();
            } catch (IllegalArgumentException e) {
                throw new SqlException("OAuth", "The token response is not valid JSON: " + e.getMessage());
            }
            json.setXPath("/json");
            for (int i = 0; i < json.getChildCount(); i++) {
                responseParameters.put(json.getChildName(i), json.getChildValue(i));
            }
        } else {
            // form encoded response
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    responseParameters.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        String token = responseParameters.get("access_token");
        if (token != null) {
            accessToken = token;
        }
        String refresh = responseParameters.get("refresh_token");
        if (refresh != null && refresh.length() > 0) {
            refreshToken = refresh;
        }
        String expires = responseParameters.get("expires_in");
        if (expires != null) {
            try {
                expiresIn = Integer.parseInt(expires.trim());
            } catch (NumberFormatException e) {
                expiresIn = 0;
            }
        }
    }

    private static void append(StringBuilder sb, String name, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '?') {
            sb.append('&');
        }
        sb.append(encode(name)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String decode(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
