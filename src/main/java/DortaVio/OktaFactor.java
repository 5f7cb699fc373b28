package DortaVio;

/**
 * Completes an Okta primary authentication: either with the session token Okta already
 * returned, or by verifying an enrolled MFA factor (passcode factors with the MFACode
 * setting, push factors by polling until the user answers). The result is the one-time
 * session token used to sign in to the SAML application.
 */
class OktaFactor {

    private static final int POLL_INTERVAL_MS = 3000;

    private final String sessionToken;
    private final String stateToken;
    private final ValueEntry factor;
    private final ResultRow props;
    private final LogWriter logger;
    private ClockProvider expiresAt = null;

    /** A factor that is already satisfied by the session token. */
    OktaFactor(String sessionToken, ResultRow props, LogWriter logger) {
        this.sessionToken = sessionToken;
        this.stateToken = null;
        this.factor = null;
        this.props = props;
        this.logger = logger;
    }

    /** An enrolled factor to verify for the transaction of the state token. */
    OktaFactor(String stateToken, ValueEntry factor, ResultRow props, LogWriter logger) {
        this.sessionToken = null;
        this.stateToken = stateToken;
        this.factor = factor;
        this.props = props;
        this.logger = logger;
    }

    public ClockProvider getExpiresAt() {
        return expiresAt;
    }

    /**
     * Verifies the factor and returns the session token.
     * @param ssoDomain the Okta sessions URL (not needed for the verification itself)
     */
    public String authenticate(String ssoDomain) throws Exception {
        if (factor == null) {
            return sessionToken;
        }
        String code = props.getValue("mfacode");
        boolean push = factor.factorType.equalsIgnoreCase("push");
        int timeoutSeconds = StringUtils.toInt(props.getValue("timeout"), 60);
        long deadline = System.currentTimeMillis() + Math.max(timeoutSeconds, 30) * 1000L;
        StringBuilder payload = new StringBuilder();
        payload.append("{\"stateToken\" : \"").append(escape(stateToken)).append("\"");
        if (!push && code != null && code.length() > 0) {
            payload.append(", \"passCode\" : \"").append(escape(code)).append("\"");
        }
        payload.append("}");
        if (logger != null) {
            logger.log(1, "[OKTAMFAFactor]", "Verifying the " + factor.factorType + " factor of " + factor.provider + ".");
        }
        while (true) {
            OktaRequestHelper.logRequest(logger, factor.verifyHref, payload.toString(), StringUtils.toInt(props.getValue("Verbosity"), 3));
            String response = new OktaRequestHelper().sendRequest(factor.verifyHref, payload.toString(), props, null);
            JsonNode2 json = new JsonNode2();
            json.config("StringProcessingOptions=1");
            json.setInput(response);
            json.parse();
            String status = value(json, "/json/status");
            if ("SUCCESS".equalsIgnoreCase(status)) {
                String expires = value(json, "/json/expiresAt");
                if (expires != null && expires.length() > 0) {
                    expiresAt = ClockProvider.parse(expires);
                }
                return value(json, "/json/sessionToken");
            }
            String result = value(json, "/json/factorResult");
            if (push && "WAITING".equalsIgnoreCase(result) && System.currentTimeMillis() < deadline) {
                Thread.sleep(POLL_INTERVAL_MS);
                continue;
            }
            throw new SqlException("[OKTAMFAFactor]", "The " + factor.factorType + " factor was not verified (status "
                    + status + (result == null ? "" : ", result " + result) + ")."
                    + (!push && (code == null || code.length() == 0) ? " Set MFACode to the passcode of the factor." : ""));
        }
    }

    private static String value(JsonNode2 json, String xpath) {
        try {
            json.setXPath(xpath);
            return json.getValue();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
