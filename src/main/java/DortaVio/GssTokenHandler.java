package DortaVio;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * Produces GSS-API (Kerberos, SPNEGO) tokens for HTTP authentication with the JDK's
 * JGSS: logs in with the user name and password when given (else uses the existing
 * Kerberos credentials), starts a security context with the service HTTP@host and
 * passes the initial token to the subclass.
 */
abstract class GssTokenHandler {

    /** The mechanism of the credentials. */
    public abstract Oid getMechanismOid();

    /** The mechanism of the security context. */
    public abstract Oid getContextMechanismOid();

    /**
     * Receives a token of the context; returns the answer to send back, or null.
     */
    public abstract byte[] handleToken(byte[] token);

    /** Receives a debug message. */
    public abstract void log(String debugMessage);

    /**
     * Creates the initial token for the service on the host (or on the proxy host when
     * one is given) and passes it to the handler. Failures are logged to the handler,
     * which then has no token.
     * @param isWrap true to ask for confidentiality and integrity of the context
     */
    public static void authenticate(final GssTokenHandler handler, String hostName, String domainName, String uri,
                                    String userName, String password, String proxyHostName, String proxyDomainName,
                                    final boolean isWrap) {
        boolean viaProxy = proxyHostName != null && proxyHostName.length() > 0;
        final String host = viaProxy ? proxyHostName : hostName;
        String realm = viaProxy ? proxyDomainName : domainName;
        final String service = "HTTP@" + host;
        handler.log("Requesting a token for " + service + (uri == null ? "" : " (" + uri + ")") + ".");
        PrivilegedExceptionAction<byte[]> createToken = new PrivilegedExceptionAction<byte[]>() {
            public byte[] run() throws Exception {
                GSSManager manager = GSSManager.getInstance();
                GSSName server = manager.createName(service, GSSName.NT_HOSTBASED_SERVICE);
                GSSContext context = manager.createContext(server, handler.getContextMechanismOid(), null,
                        GSSContext.DEFAULT_LIFETIME);
                try {
                    context.requestMutualAuth(true);
                    context.requestCredDeleg(false);
                    if (isWrap) {
                        context.requestConf(true);
                        context.requestInteg(true);
                    }
                    return context.initSecContext(new byte[0], 0, 0);
                } finally {
                    context.dispose();
                }
            }
        };
        try {
            byte[] token;
            if (userName != null && userName.length() > 0) {
                Subject subject = login(handler, userName, password, realm);
                token = Subject.doAs(subject, createToken);
            } else {
                System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
                token = createToken.run();
            }
            handler.log("Created a token of " + (token == null ? 0 : token.length) + " bytes.");
            if (token != null) {
                handler.handleToken(token);
            }
        } catch (Exception e) {
            Throwable cause = e instanceof java.security.PrivilegedActionException ? e.getCause() : e;
            handler.log("Kerberos authentication failed: " + cause);
        }
    }

    private static Subject login(GssTokenHandler handler, String userName, final String password, String realm)
            throws Exception {
        String principal = userName;
        if (principal.indexOf('\\') > 0) {
            // DOMAIN\\user
            String domain = principal.substring(0, principal.indexOf('\\'));
            principal = principal.substring(principal.indexOf('\\') + 1) + "@" + domain.toUpperCase();
        } else if (principal.indexOf('@') < 0 && realm != null && realm.length() > 0) {
            principal = principal + "@" + realm.toUpperCase();
        }
        final String name = principal;
        handler.log("Logging in to Kerberos as " + name + ".");
        Configuration config = new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String appName) {
                Map<String, String> options = new HashMap<String, String>();
                options.put("refreshKrb5Config", "true");
                options.put("storeKey", "false");
                return new AppConfigurationEntry[] {
                    new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                            AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)
                };
            }
        };
        CallbackHandler callbacks = new CallbackHandler() {
            public void handle(Callback[] list) {
                for (Callback c : list) {
                    if (c instanceof NameCallback) {
                        ((NameCallback) c).setName(name);
                    } else if (c instanceof PasswordCallback) {
                        ((PasswordCallback) c).setPassword(password == null ? new char[0] : password.toCharArray());
                    }
                }
            }
        };
        LoginContext login = new LoginContext("GssTokenHandler", new Subject(), callbacks, config);
        login.login();
        return login.getSubject();
    }
}
