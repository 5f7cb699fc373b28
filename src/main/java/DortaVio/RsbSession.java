/*
 * Sets up a session from a connection string and a server URL, then builds request contexts for
 * it. The constructor parses the string, creates a SessionContext, a ProviderLogger and a
 * DefaultSessionHandler, and copies some options into static fields shared by every session.
 * execute builds a RequestContext, fills it from the current HTTP request and from proxy and SSL
 * options, and returns it wrapped. The static apply and set methods load input into that wrapped
 * context, and another static group keeps a process-wide cache of command arguments and outputs.
 */
package DortaVio;

import java.io.File;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class RsbSession {
    static final String EMPTY = "";
    static final String CACHE_SUFFIX = ".cache";
    static final String CACHE_MARKER = "x";
    static final String LOCAL_CACHE_PREFIX = "rsbcache://local/";
    public static final String API_VERSION = "v2";
    static final String INVALID_SNO = "INVALID_UNDEFINED_SNO";
    public static final String API_BASE_URL = "http://www.vendor.example/ns?RsbOps/v2/";
    public static final String ANONYMOUS_API_URL = "http://www.vendor.example/ns?RsbOps/v2/anonymous/";
    /**
     * Static, so each session's constructor overwrites the value that all sessions see.
     */
    public static boolean useNativeJavaCaller = false;
    public static String proxyServerSetting = EMPTY;
    public static String proxyPortSetting = EMPTY;
    public static String proxyUserSetting = EMPTY;
    public static String proxyPasswordSetting = EMPTY;
    public static String proxySslSetting = EMPTY;
    public static String proxyAuthSchemeSetting = EMPTY;
    public static String proxyAutoSetting = EMPTY;
    public static String sslProtocolsSetting = EMPTY;
    public static String proxyServerUrl = EMPTY;
    public static boolean parseQuerystringForPost = true;
    private static Set activeSet = null;
    private File[] cacheFiles = null;
    public static String platform = "Java";
    private String config = null;
    private String url = null;
    private ProviderLogger requestProcessor = null;
    private SessionContext context = null;
    /**
     * Copied into every request's settings by execute.
     */
    private String serialNumber = INVALID_SNO;
    private int sequence = 0;
    private SessionHandler sessionHandler = null;
    private static Hashtable cachedResults = new Hashtable();
    /**
     * Parallel vectors in which index i of cachedTypes, cachedArgs and cachedOutputs belongs to
     * the same cached command. cacheArguments and clearCache change all three together to keep
     * them aligned.
     */
    private static Vector cachedTypes = new Vector();
    private static Vector cachedArgs = new Vector();
    private static Vector cachedOutputs = new Vector();

    public RsbSession(String config2, String server) throws SqlException {
        // A null connection string is stored as empty, so ConnectionProperties and getConfig
        // always receive a string.
        if (config2 == null) {
            this.config = EMPTY;
        } else {
            this.config = config2;
        }
        this.url = server;
        ConnectionProperties pd = new ConnectionProperties(this.config);
        this.context = new SessionContext(this);
        this.requestProcessor = new ProviderLogger(this.context);
        this.sessionHandler = new DefaultSessionHandler(this.url, this.requestProcessor);
        // Each option takes the connection-string value, with translateUrl of the same key as the
        // fallback. This line runs for every new session, so it can also switch the static flag
        // back off.
        useNativeJavaCaller = "true".equalsIgnoreCase(StringUtils.coalesce(pd.get("use_native_java_caller"), CosmosDbDriver.translateUrl("use_native_java_caller")));
        String rsbPlatform2 = StringUtils.coalesce(pd.get("platform"), CosmosDbDriver.translateUrl("platform"));
        if (rsbPlatform2 != null) {
            // This one platform value forces useNativeJavaCaller on, overriding the option read
            // just above.
            if (rsbPlatform2.equalsIgnoreCase("google_app_engine")) {
                useNativeJavaCaller = true;
            }
            platform = rsbPlatform2;
        }
        rsbPlatform2 = StringUtils.coalesce(pd.get("use_managed_security_api"), CosmosDbDriver.translateUrl("use_managed_security_api"));
        if (!StringUtils.isNullOrEmpty(rsbPlatform2)) {
            // The flag is inverted: use_managed_security_api set to true switches the native
            // security API off.
            SecurityProvider.setUseNativeApi(!StringUtils.parseBoolean(rsbPlatform2, false));
        }
        String exclude = StringUtils.coalesce(pd.get("parse_querystring_for_post_request"), CosmosDbDriver.translateUrl("parse_querystring_for_post_request"));
        // Only a non-empty value changes the static flag; otherwise it keeps whatever an earlier
        // session set.
        if (!StringUtils.isNullOrEmpty(exclude)) {
            parseQuerystringForPost = StringUtils.parseBoolean(exclude, true);
        }
    }

    public SessionHandler getSessionHandler() {
        return this.sessionHandler;
    }

    public String getConfig() {
        return this.config;
    }

    public String getUrl() {
        return this.url;
    }

    public ProviderLogger getRequestProcessor() {
        return this.requestProcessor;
    }

    public SessionContext getContext() {
        return this.context;
    }

    /**
     * Releases the context and drops both it and the request processor; the session handler is
     * kept. A second call finds the context null and skips the release.
     */
    public void close() {
        if (this.context != null) {
            this.context.release();
        }
        this.context = null;
        this.requestProcessor = null;
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    public static Hashtable getCachedResults() {
        return cachedResults;
    }

    public RowContext execute(ServiceRequest request, OutputStream os, OutputStream es, ExecutionListener listener, int context2) {
        Object result = null;
        RequestContext requestContext = new RequestContext(this, request, os, es, listener, context2);
        HttpContext httpContext = HttpContextHolder.getCurrent();
        // HTTP details are recorded only when a current request exists and context2 is not 8.
        if (!(httpContext == null || httpContext.getRequest() == null || context2 == 8)) {
            addMetaLinks(requestContext);
            String method = httpContext.getRequest().getMethod().toLowerCase();
            String override = httpContext.getRequest().getHeader("X-HTTP-Method");
            // A POST that carries X-HTTP-Method records the override in lowercase, so POST with
            // X-HTTP-Method: DELETE stores delete.
            if (method.equalsIgnoreCase("post") && override != null) {
                requestContext.getDataItem().setValue("data:httpmethod", override.toLowerCase());
            } else {
                requestContext.getDataItem().setValue("data:httpmethod", method.toLowerCase());
            }
            String useragent = httpContext.getRequest().getHeader("User-Agent");
            if (useragent != null) {
                requestContext.getDataItem().setValue("data:useragent", useragent.toLowerCase());
            }
        }
        requestContext.settings.serverUrl = this.url;
        // The connection string is parsed again on every call. Each proxy or SSL option replaces
        // the request's setting only when it is present.
        ConnectionProperties props = new ConnectionProperties(this.config);
        String val = props.get("proxy_server");
        if (val != null) {
            requestContext.settings.proxyServer = val;
        }
        String val2 = props.get("proxy_port");
        if (val2 != null) {
            requestContext.settings.proxyPort = val2;
        }
        String val3 = props.get("proxy_user");
        if (val3 != null) {
            requestContext.settings.proxyUser = val3;
        }
        String val4 = props.get("proxy_password");
        if (val4 != null) {
            requestContext.settings.proxyPassword = val4;
        }
        String proxySslSetting2 = props.get("proxy_ssl");
        if (proxySslSetting2 != null) {
            requestContext.settings.proxySsl = proxySslSetting2;
        }
        String proxyAuthSchemeSetting2 = props.get("proxy_authscheme");
        if (proxyAuthSchemeSetting2 != null) {
            requestContext.settings.proxyAuthScheme = proxyAuthSchemeSetting2;
        }
        String proxyAutoSetting2 = props.get("proxy_auto");
        if (proxyAutoSetting2 != null) {
            requestContext.settings.proxyAuto = proxyAutoSetting2;
        }
        String sslProtocolsSetting2 = props.get("ssl_enabled_protocols");
        if (sslProtocolsSetting2 != null) {
            requestContext.settings.sslEnabledProtocols = EnumerationUtils.parseProtocols(sslProtocolsSetting2);
        }
        requestContext.settings.connectionString = this.config;
        requestContext.settings.serialNumber = this.serialNumber;
        // Callers receive a RowContext, and the static methods below cast it back to
        // RequestWrapper, so they need a value returned by this method.
        return new RequestWrapper(requestContext);
    }

    /**
     * applyParameters, setInputRow and applyRequest call this after applyInput, so the output
     * format is read from the parameters that were just loaded.
     */
    private static void addMetaLinks(RequestContext requestContext) {
        String format = EnumerationUtils.getFormat(requestContext.getParameters());
        requestContext.getItem("_meta").setValue("rss:link", EnumerationUtils.getBaseUrl() + "?@html");
        requestContext.settings.outputFormat = format;
    }

    public static void setParameters(RowContext context, Map parameters) throws SqlException {
        applyParameters(((RequestWrapper) context).getRequestContext(), parameters);
    }

    public static void applyParameters(RequestContext requestContext, Map parameters) throws SqlException {
        ParameterSet inputItem = requestContext.getItem("_input");
        // Existing input is cleared first, so each call replaces the previous parameters instead
        // of merging with them.
        inputItem.removeAll("*");
        if (parameters != null) {
            KeyIterator keys = MapUtils.keys(parameters);
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = MapUtils.get(parameters, key);
                // Keys that resolveName does not recognize are stored under their encodeName form.
                if (EnumerationUtils.resolveName(key) == null) {
                    key = StringUtils.encodeName(key);
                }
                if (value instanceof String) {
                    inputItem.put(key, (String) value);
                } else if (value instanceof List) {
                    // A list stores each element under the key with a # suffix, so tags -> [a, b]
                    // puts both a and b under tags#. Elements must be strings, and values that are
                    // neither String nor List are skipped.
                    List values = (List) value;
                    for (Object obj : values) {
                        inputItem.put(key + "#", (String) obj);
                    }
                }
            }
        }
        requestContext.applyInput();
        addMetaLinks(requestContext);
    }

    public static void setInputRow(RowContext context, PropertyBag rd) throws SqlException {
        RequestContext requestContext = ((RequestWrapper) context).getRequestContext();
        ParameterSet inputItem = requestContext.getItem("_input");
        inputItem.removeAll("*");
        // Replaces the input with a copy of the row's parameters; the row must be a
        // RequestLogEntry, like the rows DocumentUtils creates.
        inputItem.copyFrom(((RequestLogEntry) rd).getParameters(), false);
        requestContext.applyInput();
        addMetaLinks(requestContext);
    }

    public static void applyXmlInput(RowContext context, RequestAccess req, boolean ignore) throws SqlException {
        RequestContext requestContext = ((RequestWrapper) context).getRequestContext();
        // Writes the XML request into the context and normalizes _input; unlike the other loaders,
        // it calls neither applyInput nor addMetaLinks.
        new XmlInputWriter().writeMetadata(requestContext, req, ignore);
        EnumerationUtils.normalizeInput(requestContext.getItem("_input"));
    }

    public static void applyRequest(RowContext context, RequestAccess request) throws SqlException {
        RequestContext requestContext = ((RequestWrapper) context).getRequestContext();
        boolean isSoapRequest = false;
        String[] paths = request.getPaths();
        int i = 0;
        // Stops at the first path that matches @soap; a null path array selects the plain HTTP
        // parser.
        while (!isSoapRequest && paths != null && i < paths.length) {
            isSoapRequest = StringUtils.matches("@soap", paths[i]);
            i++;
        }
        (isSoapRequest ? new SoapRequestParser() : new HttpRequestParser()).parse(requestContext, request);
        // applyInput and normalization run only after the chosen parser has filled the context.
        requestContext.applyInput();
        EnumerationUtils.normalizeInput(requestContext.getItem("_input"));
        if (requestContext.settings.mapUpParameters) {
            // Copy each "up_" parameter under its name without the prefix
            ParameterSet ps = requestContext.getParameters();
            Vector upparams = ps.findKeys("up_*");
            for (int i2 = 0; i2 < upparams.size(); i2++) {
                String key = (String) upparams.get(i2);
                String value = ps.getValue(key);
                // substring(3) drops the up_ prefix, so up_user is also stored as user; the up_
                // entry itself is not removed.
                ps.put(key.substring(3), value);
            }
        }
        addMetaLinks(requestContext);
    }

    /**
     * Returns null for index -1, and an empty array when the slot holds null, so callers can tell
     * "no cache entry" apart from "no arguments".
     */
    public static PropertyBag[] getCachedArguments(int index) {
        PropertyBag[] result = null;
        if (index != -1) {
            result = (PropertyBag[]) cachedArgs.get(index);
            if (result == null) {
                result = new PropertyBag[0];
            }
        }
        return result;
    }

    /**
     * The index must be one already created by cacheArguments, or Vector.set throws.
     */
    public static void setCachedOutput(PropertyBag rd, int index) {
        cachedOutputs.set(index, rd);
    }

    /**
     * A null command adds nothing. Otherwise one slot is appended to each vector, and the output
     * slot stays null until setCachedOutput fills it.
     */
    public static void cacheArguments(Command command, PropertyBag[] args) {
        if (command != null) {
            cachedTypes.add(command);
            cachedArgs.add(args);
            cachedOutputs.add((PropertyBag) null);
        }
    }

    /**
     * Resets all three vectors together so they stay aligned; cachedResults is left untouched.
     */
    public static void clearCache() {
        cachedTypes = new Vector();
        cachedArgs = new Vector();
        cachedOutputs = new Vector();
    }

    /**
     * Compares exact runtime classes and scans every entry, so the last match wins: commands of
     * the same class cached at 0 and 3 give 3.
     */
    public static int indexOfType(Command check) {
        int index = -1;
        for (int i = 0; i < cachedTypes.size(); i++) {
            if (check.getClass() == ((Command) cachedTypes.get(i)).getClass()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Null both when no command of that class is cached and when its output has not been set yet.
     */
    public static PropertyBag getCachedOutput(Command check) {
        PropertyBag result = null;
        int index = indexOfType(check);
        if (index != -1) {
            result = (PropertyBag) cachedOutputs.get(index);
        }
        return result;
    }
}
