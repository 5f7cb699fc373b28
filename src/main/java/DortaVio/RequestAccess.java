package DortaVio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read access to an incoming HTTP request for the script engine: path, method, headers,
 * cookies, query string and form parameters, server variables and the body.
 */
interface RequestAccess {

    String getContextPath();

    String getRequestPath();

    String getRequestUri();

    String getRequestUrl();

    String getServletPath();

    String getPathInfo();

    String getQueryString();

    String getMethod();

    String[] getHeaderNames();

    String getHeader(String name);

    String[] getHeaderValues(String name);

    String[] getCookieNames();

    String getCookie(String name);

    String[] getParameterNames();

    String[] getParameterValues(String name);

    String getParamValue(String name);

    String[] getQueryStringNames();

    String getQueryStringValue(String name);

    String[] getFormNames();

    String getFormValue(String name);

    String[] getServerVariableNames();

    String getServerVariable(String name);

    int getContentLength();

    String getRemoteAddress();

    String getRemoteHost();

    InputStream getInputStream() throws IOException;

    String getBody() throws IOException;

    boolean isAuthenticated();

    boolean isUserInRole(String role);

    /** Forwards the request to another resource of the server. */
    void transfer(String path) throws SqlException;

    /**
     * The segments of the path after the servlet (the path info, else the request path),
     * without empty ones.
     */
    default String[] getPaths() {
        String path = getPathInfo();
        if (path == null || path.length() == 0) {
            path = getRequestPath();
        }
        if (path == null) {
            return new String[0];
        }
        java.util.List<String> parts = new java.util.ArrayList<String>();
        for (String p : path.split("/")) {
            if (p.length() > 0) {
                parts.add(p);
            }
        }
        return parts.toArray(new String[parts.size()]);
    }
}
