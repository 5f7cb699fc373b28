package DortaVio;

/**
 * Runs an {@link OAuthClient}: performs its action against the token endpoint; for the
 * authorization code action of a desktop application without a code, the user first
 * authorizes in the browser.
 */
final class OAuthRunner {

    private OAuthRunner() {
    }

    /**
     * @param client        the client to run
     * @param context       the context of the command (its Timeout setting bounds the wait for the browser)
     * @param throwOnError  true to fail on an error of the token endpoint
     * @param mode          0 (web) runs the action as set; 1 (desktop) may authorize in the browser first
     */
    static void run(OAuthClient client, QueryContext2 context, boolean throwOnError, int mode) throws SqlException {
        try {
            if (mode == OAuthFlow.MODE_APP && client.getAction().equals("code") && client.getAuthorizationCode().length() == 0) {
                int timeout = 120;
                String t = context.getProperty("timeout");
                if (t != null && t.trim().length() > 0) {
                    try {
                        timeout = Integer.parseInt(t.trim());
                    } catch (NumberFormatException e) {
                        timeout = 120;
                    }
                }
                client.setAuthorizationCode(OAuthFlow.authorizeInBrowser(client, timeout));
            }
            client.execute();
        } catch (SqlException e) {
            if (throwOnError) {
                throw e;
            }
        }
    }
}
