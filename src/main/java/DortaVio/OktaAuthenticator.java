/*
 * Performs Okta sign-in for a connection and ends with a SAML response. The authscheme property
 * chooses the path. "OKTA" posts user and password to the sessions endpoint for a cookie token.
 * "OKTAMFA" calls the authn endpoint and, when needed, passes the enrolled factors to an
 * OktaFactor. Both paths then send the one-time token to the SAML URL and pull the SAMLResponse
 * value out of the returned HTML. authenticate stores the body, the SAML value and the expiry in
 * fields that the getters return afterwards.
 */
package DortaVio;

import java.util.ArrayList;

public final class OktaAuthenticator {
    private ConnectionContext context;
    /**
     * Filled from the sessions response's expiresAt field, or from the factor on the MFA path;
     * stays null if neither provides one.
     */
    private ClockProvider expiresAt;
    private LogWriter logger;
    private String samlResponse;
    private String redirectUrl;

    public OktaAuthenticator(ConnectionContext connectionContext) {
        this.context = connectionContext;
    }

    public void authenticate(ResultRow props, String ssoDomain, String samlUrl) throws Exception {
        if (StringUtils.isNullOrEmpty(ssoDomain)) {
            // The default endpoint already carries a query string, which loginWithApiToken relies
            // on when it adds "&request_guid=".
            ssoDomain = StringUtils.concat(props.getValue("ssoidpdomain"), "/api/v1/sessions?additionalFields=cookieToken");
        }
        String authScheme = props.getValue("authscheme");
        if (this.logger == null) {
            // The context's logger is fetched once and kept for later calls.
            this.logger = this.context.getLogger();
        }

        String onetimeToken = null;
        if (StringUtils.isEqual("OKTA", authScheme)) {
            if (this.logger != null) {
                this.logger.log(1, "[OKTAAuthenticator]", "OKTA Authentication without MFA.");
            }
            onetimeToken = this.loginWithApiToken(ssoDomain, props);
        } else if (StringUtils.isEqual("OKTAMFA", authScheme)) {
            if (this.logger != null) {
                this.logger.log(1, "[OKTAAuthenticator]", "OKTA Authentication with MFA.");
            }
            // fetchAuthnState returns either a list built from a session token or one with a state
            // token and factor entries. A non-null value goes straight into an OktaFactor;
            // otherwise the factory picks a factor from props and the entries.
            NamedList namedList = this.fetchAuthnState(props);
            OktaFactor oktaFactor = null;

            if (namedList.value != null) {
                oktaFactor = new OktaFactor(namedList.value, props, this.logger);
            } else {
                OktaFactorFactory factorFactory = new OktaFactorFactory(this.logger);
                oktaFactor = factorFactory.create(props, namedList);
            }

            // A null from the factory means no supported factor matched.
            if (oktaFactor == null) {
                throw ExceptionFactory.create("[OKTAAuthenticator]", "This factor is not supported.");
            }

            onetimeToken = oktaFactor.authenticate(ssoDomain);
            this.expiresAt = oktaFactor.getExpiresAt();
        } else {
            throw ExceptionFactory.create("[OKTAAuthenticator]", "This authScheme is not supported.");
        }

        // Holds the body returned for the SAML request, which is then scanned for the SAMLResponse
        // input.
        this.redirectUrl = this.loginWithOneTimeToken(samlUrl, onetimeToken, props);
        this.samlResponse = this.extractSamlResponse(this.redirectUrl);
    }

    public String getSamlResponse() {
        return this.samlResponse;
    }

    public String getRedirectUrl() {
        return this.redirectUrl;
    }

    public ClockProvider getExpiresAt() {
        return this.expiresAt;
    }

    private String extractSamlResponse(String content) throws Exception {
        ArrayList<String> arrayList = new ArrayList<>();
        int index;
        // Each pass cuts content at the next "<input name" and stores the fragment up to and
        // including "/>". The remainder keeps "/>" at its start, so the next search moves forward.
        for (index = content.indexOf("<input name"); index != -1; index = content.indexOf("<input name")) {
            content = content.substring(index, content.length());
            index = content.indexOf("/>");
            if (index != -1) {
                arrayList.add(content.substring(0, index + 2));
                content = content.substring(index, content.length());
            } else {
                break;
            }
        }

        String result = "";

        for (String input : arrayList) {
            if (input.indexOf("name=\"SAMLResponse\"") != -1) {
                // The 7 skips the text value=" and length-3 drops the last three characters. For
                // example, value="abc"/> yields abc. The last matching input wins, and no match
                // gives "".
                result = input.substring(input.indexOf("value=\"") + 7, input.length() - 3);
            }
        }

        return result;
    }

    private String loginWithOneTimeToken(String samlUrl, String onetimeToken, ResultRow props) throws Exception {
        StringBuilder paramBuilder = new StringBuilder();
        // The RelayState is already percent-encoded twice (%252F), while the token is appended as
        // it stands.
        paramBuilder.append(samlUrl).append("?").append("RelayState=%252Fsome%252Fdeep%252Flink").append("&onetimetoken=").append(onetimeToken);

        try {
            // Verbosity is read from props, with 3 passed as the fallback.
            OktaRequestHelper.logRequest(this.logger, paramBuilder.toString(), null, StringUtils.toInt(props.getValue("Verbosity"), 3));
            OktaRequestHelper requestHelper = new OktaRequestHelper();
            return requestHelper.sendRequest(paramBuilder.toString(), null, props, null);
        } catch (FatalTestException e) {
            throw e;
        } catch (Exception e) {
            throw new SqlException("CoreException", StringUtils.getErrorMessage(e));
        }
    }

    private String loginWithApiToken(String ssoDomain, ResultRow props) throws Exception {
        String username = props.getValue("user");
        String password = props.getValue("password");
        String apiToken = props.getValue("oktaapitoken");
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("{");
        // A null user or password escapes to null, which StringBuilder appends as the text null
        // inside the quotes.
        paramBuilder.append("\"").append("username").append("\" : ").append("\"").append(escapeJson(username)).append("\"").append(",");
        paramBuilder.append("\"").append("password").append("\" : ").append("\"").append(escapeJson(password)).append("\"").append("");
        paramBuilder.append("}");
        JsonStreamParser jsonRequest = new JsonStreamParser();

        try {
            StringBuilder requestBuilder = new StringBuilder();
            // The extra request_guid parameter gives each request a new GUID.
            requestBuilder.append(ssoDomain).append("&").append("request_guid=").append(StringUtils.newGuid());
            OktaRequestHelper.logRequest(this.logger, requestBuilder.toString(), null, StringUtils.toInt(props.getValue("Verbosity"), 3));
            OktaRequestHelper requestHelper = new OktaRequestHelper();
            String response = requestHelper.sendRequest(requestBuilder.toString(), paramBuilder.toString(), props, apiToken);
            jsonRequest.setBuildDom(true);
            jsonRequest.setInput(response);
            jsonRequest.parse();
            jsonRequest.setXPath("/json/cookieToken");
            // The cookie token is the one-time token that authenticate then sends to the SAML URL.
            String cookieToken = StringUtils.unescape(jsonRequest.getText(), true);
            jsonRequest.setXPath("/json/expiresAt");
            String expiresAt = StringUtils.unescape(jsonRequest.getText(), true);
            // expiresAt is optional; when it is missing or empty, the field is left as it was.
            if (!StringUtils.isNullOrEmpty(expiresAt)) {
                this.expiresAt = ClockProvider.parse(expiresAt);
            }

            return cookieToken;
        } catch (FatalTestException e) {
            throw e;
        } catch (Exception e) {
            throw new SqlException("CoreException", StringUtils.getErrorMessage(e));
        } finally {
            // The parser is reset on every exit path, including the returns.
            jsonRequest.reset();
        }
    }

    private NamedList fetchAuthnState(ResultRow props) throws Exception {
        String username = props.getValue("user");
        String password = props.getValue("password");
        String ssoDomain = props.getValue("ssoidpdomain");
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("{");
        paramBuilder.append("\"").append("username").append("\" : ").append("\"").append(escapeJson(username)).append("\"").append(",");
        paramBuilder.append("\"").append("password").append("\" : ").append("\"").append(escapeJson(password)).append("\"").append("");
        paramBuilder.append("}");
        JsonStreamParser jsonRequest = new JsonStreamParser();
        NamedList namedList = null;

        String response;
        try {
            // joinUrl guarantees exactly one slash between the configured domain and the authn
            // path.
            String authnUrl = this.joinUrl(ssoDomain, "api/v1/authn");
            OktaRequestHelper.logRequest(this.logger, authnUrl, null, StringUtils.toInt(props.getValue("Verbosity"), 3));
            OktaRequestHelper requestHelper = new OktaRequestHelper();
            response = requestHelper.sendRequest(authnUrl, paramBuilder.toString(), props, null);
            jsonRequest.setBuildDom(true);
            jsonRequest.setInput(response);
            jsonRequest.parse();

            String stateToken;
            try {
                // A sessionToken means no MFA step is needed; a failing lookup of that path is
                // what switches to the catch branch below.
                jsonRequest.setXPath("/json/sessionToken");
                stateToken = StringUtils.unescape(jsonRequest.getText(), true);
                return new NamedList(null, stateToken);
            } catch (Exception e) {
                // No session token: MFA is required, so collect the enrolled factors.
                jsonRequest.setXPath("/json/stateToken");
                stateToken = StringUtils.unescape(jsonRequest.getText(), true);
                jsonRequest.setXPath("/json/_embedded/factors");
                int itemCount = jsonRequest.getChildCount();
                if (itemCount == 0) {
                    // This exception passes through the outer handlers, so unless it is a
                    // FatalTestException it reaches the caller wrapped in a SqlException.
                    throw ExceptionFactory.create("[OKTAMFAFactorFactory]", "No factor is enrolled in OKTA.");
                }

                namedList = new NamedList(stateToken, null);

                // Factor indexes in the XPath are 1-based, running from [1] to [itemCount].
                for (int i = 1; i < itemCount + 1; ++i) {
                    jsonRequest.setXPath("/json/_embedded/factors/[" + i + "]/provider");
                    String provider = StringUtils.unescape(jsonRequest.getText(), true);
                    jsonRequest.setXPath("/json/_embedded/factors/[" + i + "]/factorType");
                    String factorType = StringUtils.unescape(jsonRequest.getText(), true);
                    jsonRequest.setXPath("/json/_embedded/factors/[" + i + "]/_links/verify/href");
                    String verifyHref = StringUtils.unescape(jsonRequest.getText(), true);
                    namedList.entries.add(new ValueEntry(provider, factorType, verifyHref));
                }
            }
        } catch (FatalTestException e) {
            throw e;
        } catch (Exception e) {
            throw new SqlException("CoreException", StringUtils.getErrorMessage(e));
        } finally {
            jsonRequest.reset();
        }

        // Reached only on the MFA branch; the session-token branch returns earlier, after the
        // finally block's reset.
        return namedList;
    }

    private String joinUrl(String baseUrl, String path) {
        // For example, "host/" and "/api/v1/authn" give "host/api/v1/authn".
        if (StringUtils.endsWith(baseUrl, "/", false)) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        if (StringUtils.startsWith(path, "/", false)) {
            path = path.substring(1, path.length());
        }

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl).append("/").append(path);
        return urlBuilder.toString();
    }

    // Escapes a value for use inside a JSON string literal.
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '"' || ch == '\\') {
                escaped.append('\\').append(ch);
            } else if (ch < 0x20) {
                escaped.append(String.format("\\u%04x", (int) ch));
            } else {
                escaped.append(ch);
            }
        }
        return escaped.toString();
    }
}
