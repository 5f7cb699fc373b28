package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * The OAuth 2.0 authorization code flow. For desktop applications (mode 1) it opens the
 * authorization URL in the browser, receives the code on a local callback listener and
 * exchanges it for tokens. For web applications (mode 0) it returns the authorization URL
 * (output "URL") until the caller passes back the code (input "code"), which it exchanges.
 */
final class OAuthFlow {

    static final int MODE_WEB = 0;
    static final int MODE_APP = 1;

    private static final String DEFAULT_CALLBACK = "http://localhost:33333";

    private OAuthFlow() {
    }

    /**
     * Runs the flow with the OAuth settings of the row context and stores the tokens in
     * the session.
     * @param throwOnError true to fail when the token endpoint answers with an error
     */
    static void authorize(AuthState session, RowContext context, boolean throwOnError, int mode) throws SqlException {
        OAuthClient client = new OAuthClient();
        client.setClientId(context.getInput("OAuthClientId"));
        client.setClientSecret(context.getInput("OAuthClientSecret"));
        client.setAuthorizationUrl(context.getInput("OAuthAuthorizationURL"));
        client.setAccessTokenUrl(context.getInput("OAuthAccessTokenURL"));
        String callback = context.getInput("CallbackURL");
        client.setCallbackUrl(callback == null || callback.length() == 0 ? DEFAULT_CALLBACK : callback);
        client.setScope(context.getInput("scope"));
        client.setState(UUID.randomUUID().toString());
        for (Object o : session.getExtraParameters().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            client.getExtraParameters().put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        int timeout = 120;
        String t = context.getInput("timeout");
        if (t != null && t.trim().length() > 0) {
            try {
                timeout = Integer.parseInt(t.trim());
            } catch (NumberFormatException e) {
                timeout = 120;
            }
        }

        String code;
        if (mode == MODE_APP) {
            code = authorizeInBrowser(client, timeout);
        } else {
            code = context.getInput("code");
            if (code == null || code.length() == 0) {
                context.setOutput("URL", client.buildAuthorizationUrl(null));
                return;
            }
        }
        client.setAction("code");
        client.setAuthorizationCode(code);
        try {
            client.execute();
        } catch (SqlException e) {
            copy(client, session);
            if (throwOnError) {
                throw e;
            }
            return;
        }
        copy(client, session);
    }

    /**
     * Lets the user authorize the client in the browser (with PKCE) and returns the
     * authorization code received on the callback URL.
     */
    static String authorizeInBrowser(OAuthClient client, int timeoutSeconds) throws SqlException {
        if (client.getCallbackUrl().length() == 0) {
            client.setCallbackUrl(DEFAULT_CALLBACK);
        }
        if (client.getState().length() == 0) {
            client.setState(UUID.randomUUID().toString());
        }
        String verifier = newVerifier();
        client.setCodeVerifier(verifier);
        return receiveCode(client, challenge(verifier), timeoutSeconds);
    }

    private static void copy(OAuthClient client, AuthState session) {
        session.getResponseParameters().putAll(client.getResponseParameters());
        session.setTokenResponse(client.getTokenResponse());
        session.setAccessToken(client.getAccessToken());
        session.setRefreshToken(client.getRefreshToken());
        session.setExpiresIn(client.getExpiresIn());
    }

    /**
     * Opens the authorization URL in the browser and waits on the callback port for the
     * redirect that carries the code.
     */
    private static String receiveCode(OAuthClient client, String codeChallenge, int timeoutSeconds) throws SqlException {
        URI callback = URI.create(client.getCallbackUrl());
        int port = callback.getPort() > 0 ? callback.getPort() : 80;
        ServerSocket server;
        try {
            server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new SqlException("OAuth", "Cannot listen for the OAuth callback on port " + port + ": " + e.getMessage());
        }
        try {
            String url = client.buildAuthorizationUrl(codeChallenge);
            openBrowser(url);
            long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new SqlException("OAuth", "Timeout. Please try again.");
                }
                server.setSoTimeout((int) Math.min(left, Integer.MAX_VALUE));
                Socket s;
                try {
                    s = server.accept();
                } catch (SocketTimeoutException e) {
                    throw new SqlException("OAuth", "Timeout. Please try again.");
                }
                try {
                    s.setSoTimeout((int) Math.max(1, Math.min(deadline - System.currentTimeMillis(), Integer.MAX_VALUE)));
                    String query = readRequestQuery(s.getInputStream());
                    Map<String, String> params = parseQuery(query);
                    String code = params.get("code");
                    String error = params.get("error");
                    if (code == null && error == null) {
                        respond(s.getOutputStream(), 404, "Not the OAuth callback.");
                        continue;
                    }
                    if (error != null) {
                        client.getResponseParameters().put("error", error);
                        respond(s.getOutputStream(), 200, "Authorization failed: " + error + ". You may close this window.");
                        String description = params.get("error_description");
                        throw new SqlException("OAuth", error + (description == null ? "" : ": " + description));
                    }
                    if (!client.getState().equals(params.get("state"))) {
                        respond(s.getOutputStream(), 400, "The state of the callback does not match.");
                        continue;
                    }
                    respond(s.getOutputStream(), 200, "Authorization complete. You may close this window.");
                    return code;
                } finally {
                    s.close();
                }
            }
        } catch (IOException e) {
            throw new SqlException("OAuth", "The OAuth callback failed: " + e.getMessage());
        } finally {
            try {
                server.close();
            } catch (IOException e) {
                // closing only
            }
        }
    }

    private static void openBrowser(String url) throws SqlException {
        try {
            if (java.awt.Desktop.isDesktopSupported()
                    && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
                java.awt.Desktop.getDesktop().browse(URI.create(url));
                return;
            }
            String os = System.getProperty("os.name", "").toLowerCase();
            String[] command = os.startsWith("windows") ? new String[] { "rundll32", "url.dll,FileProtocolHandler", url }
                    : os.startsWith("mac") ? new String[] { "open", url } : new String[] { "xdg-open", url };
            new ProcessBuilder(command).start();
        } catch (Exception e) {
            throw new SqlException("OAuth", "Cannot open the browser; open " + url + " to authorize: " + e.getMessage());
        }
    }

    private static String readRequestQuery(InputStream in) throws IOException {
        String requestLine = SocketEngine.readLine(in);
        String line;
        while ((line = SocketEngine.readLine(in)) != null && line.length() > 0) {
            // skip the request headers
        }
        if (requestLine == null) {
            return "";
        }
        String[] parts = requestLine.split(" ");
        String target = parts.length > 1 ? parts[1] : "";
        int q = target.indexOf('?');
        return q < 0 ? "" : target.substring(q + 1);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new java.util.HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return map;
    }

    private static void respond(OutputStream out, int status, String message) throws IOException {
        byte[] body = ("<html><body><p>" + message.replace("<", "&lt;") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 400 ? " Bad Request" : " Not Found") + "\r\n"
                + "Content-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String newVerifier() {
        byte[] b = new byte[48];
        new java.security.SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String challenge(String verifier) throws SqlException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new SqlException("OAuth", "Cannot compute the PKCE challenge: " + e.getMessage());
        }
    }
}
