package DortaVio;

/**
 * Stages of the OAuth flow.
 */
public enum OAuthStage {
    /**
     * Per OAuth, the authorization grant comes first and is then exchanged for the access token.
     */
    AUTHORIZATION_GRANT, ACCESS_TOKEN_RECEIVED;
}
