/*
 * Exposes a servlet request, response and context through RequestAccess, mostly by passing each
 * call straight to the servlet request. Parameters and the body are read lazily and cached in the
 * parameters and body fields, so repeated calls return the same map and string. loadParameters
 * builds the map in one of three ways, depending on method and content type: the container's map
 * as is, the container's map with query-string values removed, or the form body parsed by hand
 * with the container's values merged in. Every parameter accessor, including the form,
 * query-string and param variants, reads that one cached map.
 */
package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adapter exposing a servlet request through RequestAccess.
 */
class HttpRequestAdapter implements RequestAccess {
    /**
     * Used only by transfer, as the response handed to the forward.
     */
    private HttpServletRequest request;
    private HttpServletResponse response;
    /**
     * Used only to resolve the real path for the path_translated server variable.
     */
    private ServletContext servletContext;
    private Map<String, String[]> parameters;
    /**
     * Null until getBody first reads the input stream; afterwards the stream is consumed and this
     * cached string is the only copy of the body.
     */
    private String body;

    public HttpRequestAdapter(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
        this.request = request;
        this.response = response;
        this.servletContext = servletContext;
    }

    HttpServletRequest request() {
        return request;
    }

    @Override
    public String getContextPath() {
        return request.getContextPath();
    }

    /**
     * A request without cookies yields an empty array, never null.
     */
    @Override
    public String[] getCookieNames() {
        Cookie[] cookies = request.getCookies();
        int len = cookies == null ? 0 : cookies.length;
        String[] result = new String[len];
        for (int i = 0; i < len; i++)
            result[i] = cookies[i].getName();
        return result;
    }

    /**
     * Returns the value of the first cookie whose name matches exactly (case-sensitive), or null
     * when there are no cookies or none match.
     */
    @Override
    public String getCookie(String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null)
            for (int i = 0; i < cookies.length; i++)
                if (cookies[i].getName().equals(name))
                    return cookies[i].getValue();
        return null;
    }

    @Override
    public String getRequestPath() {
        return request.getRequestURI();
    }

    /**
     * The enumeration cannot be sized up front, so it is walked once to count the names and then
     * fetched again to fill an array of that size.
     */
    @Override
    public String[] getHeaderNames() {
        Enumeration nameEnum = request.getHeaderNames();

        int len = 0;
        while (nameEnum.hasMoreElements()) {
            nameEnum.nextElement();
            len++;
        }

        nameEnum = request.getHeaderNames();
        String[] result = new String[len];
        int i = 0;
        while (nameEnum.hasMoreElements()) {
            result[i++] = (String) nameEnum.nextElement();
        }

        return result;
    }

    @Override
    public String getHeader(String name) {
        return request.getHeader(name);
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    /**
     * Null both when the name is absent and when it maps to an empty array.
     */
    public String getFirstParameter(String name) {
        String[] values = getParameterValues(name);
        if (values != null && values.length > 0)
            return values[0];
        else
            return null;
    }

    /**
     * The names come out in the map's key-set order, which for the HashMap built in loadParameters
     * is unordered.
     */
    @Override
    public String[] getParameterNames() {
        Set keySet = loadParameters().keySet();
        int size = keySet.size();
        String[] keys = new String[size];

        Iterator it = keySet.iterator();
        for (int i = 0; i < size; i++) {
            keys[i] = (String) it.next();
        }

        return keys;
    }

    @Override
    public String[] getParameterValues(String name) {
        return loadParameters().get(name);
    }

    /**
     * Whichever branch runs first fixes the map for the life of this adapter, because the result
     * is stored in parameters and returned from then on.
     */
    private Map<String, String[]> loadParameters() {
        if (parameters != null)
            return parameters;

        String contentType = request.getContentType();
        String method = getMethod();

        if (method.equalsIgnoreCase("POST")) {
            String qs = request.getQueryString();

            // With the RsbSession flag set, or with no query string, the container's map is used
            // directly, so query-string and body values stay mixed under the same names.
            if (RsbSession.parseQuerystringForPost || StringUtils.isEmpty(qs)) {
                parameters = request.getParameterMap();
            } else {
                // 1) Read pure queryString parameter names...
                Vector queryParamNames = new Vector();
                Vector queryParamValues = new Vector();
                // A SqlException from parsing is ignored, and the filter below works with whatever
                // the two vectors hold.
                try {
                    StringUtils.parseQueryString(qs, queryParamNames, queryParamValues);
                } catch (SqlException e) {
                    // ignored
                }

                // 2) Remove the query string values from the container's values
                parameters = new HashMap();
                Enumeration names = request.getParameterNames();
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    String[] values = request.getParameterValues(name);
                    // indexOf finds the first query-string entry for this name, and List.remove
                    // drops one equal value. For example, query a=1 and body a=2 give container
                    // values ["1","2"] and leave ["2"]. If the only value came from the query
                    // string, the name is left out of the map entirely.
                    int index = queryParamNames.indexOf(name);
                    if (index < 0) {
                        parameters.put(name, values);
                    } else {
                        List<String> valueList = StringUtils.toList(values);
                        valueList.remove(queryParamValues.get(index));
                        if (valueList.size() > 0)
                            parameters.put(name, StringUtils.toArray(valueList));
                    }
                }
            }

            return parameters;
        }

        // Other methods than GET read the body themselves unless it has another content type
        if (method.equalsIgnoreCase("GET")
                || (contentType != null && !contentType.toLowerCase().contains("application/x-www-form-urlencoded"))) {
            // GET requests, and any request that declares a content type other than
            // form-urlencoded, use the container's map. A non-GET, non-POST request with no
            // content type falls through to parsing the body.
            parameters = request.getParameterMap();
            return parameters;
        }

        // Maps each decoded name to a List of its values, kept in the order they appear in the
        // body.
        Hashtable pTable = new Hashtable();
        // Errors while reading or decoding the body are swallowed. Pairs added before the failure
        // stay, and the container merge below still runs.
        try {
            // Splits on "&" and then "=". For example, "a=1&b&=x&c=2=3" gives a=["1"] and b=[""],
            // drops the empty name, and keeps only "2" for c, because only kvp[1] is read.
            String[] pairs = getBody().split("&");
            for (String pair : pairs) {
                String[] kvp = pair.split("=");
                String n = "", v = "";
                if (kvp.length > 0) {
                    n = StringUtils.urlDecode(kvp[0]);
                    if (kvp.length > 1) {
                        v = StringUtils.urlDecode(kvp[1]);
                    }
                }

                if (n != null && n.length() > 0) {
                    if (pTable.containsKey(n)) {
                        List<String> values = (List<String>) pTable.get(n);
                        values.add(v);
                    } else {
                        List<String> values = new ArrayList<String>();
                        values.add(v);
                        pTable.put(n, values);
                    }
                }
            }
        } catch (IOException e) {
            // ignored
        } catch (SqlException se) {
            // ignored
        }

        // Append the container's values to the body values
        Map<String, String[]> containerMap = request.getParameterMap();
        // Body values come first and the container's values for the same name are appended after
        // them. For example, body a=1 with container a=["x"] yields a=["1","x"].
        Iterator<String> containerKeys = containerMap.keySet().iterator();
        while (containerKeys.hasNext()) {
            String key = containerKeys.next();
            String[] rawValues = containerMap.get(key);
            List<String> allValues =null;
            if (pTable.containsKey(key)) {
                allValues = (List<String>) pTable.get(key);
                pTable.remove(key);
            } else {
                allValues = new ArrayList<String>();
            }
            allValues.addAll(Arrays.asList(rawValues));
            pTable.put(key, allValues);
        }

        // Final step - convert hashtable to string array map:
        parameters = new HashMap<String, String[]>();
        // Turns each value list into a String[] of the same order; the order of the keys is
        // arbitrary.
        Enumeration keys = pTable.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            List values = (List) pTable.get(key);
            String[] valueArray = new String[values.size()];
            for (int i = 0; i < values.size(); i++) {
                valueArray[i] = (String) values.get(i);
            }
            parameters.put(key, valueArray);
        }

        return parameters;
    }

    @Override
    public String getRequestUri() {
        return request.getRequestURI();
    }

    @Override
    public String getServletPath() {
        return request.getServletPath();
    }

    /**
     * The variable name is lower-cased before each comparison, so lookups ignore case. Names not
     * listed here return null.
     */
    @Override
    public String getServerVariable(String name) {
        if (name.toLowerCase().equals("path_translated")) {
            return servletContext.getRealPath(request.getServletPath());
        } else if (name.toLowerCase().equals("url")) {
            return request.getRequestURI();
        } else if (name.toLowerCase().equals("remote_user")) {
            return request.getRemoteUser();
        } else if (name.toLowerCase().equals("auth_user")) {
            return request.getUserPrincipal() == null ? null : request.getUserPrincipal().getName();
        } else if (name.toLowerCase().equals("request_method")) {
            return request.getMethod();
        } else if (name.toLowerCase().equals("https")) {
            // Reports "ON" or "OFF" from the request scheme, compared without regard to case.
            return request.getScheme().toLowerCase().equals("https") ? "ON" : "OFF";
        } else if (name.toLowerCase().equals("http_host")) {
            return request.getHeader("Host");
        } else if (name.toLowerCase().equals("server_port")) {
            return "" + request.getServerPort();
        } else {
            // All the other server variables are not supported.
            return null;
        }
    }

    @Override
    public String[] getServerVariableNames() {
        return new String[0];
    }

    @Override
    public int getContentLength() {
        return request.getContentLength();
    }

    @Override
    public String getRequestUrl() {
        // Appends "?" and the raw query string only when one is present. For example, the URL
        // .../app/x with query a=1 gives .../app/x?a=1.
        StringBuffer requestURL = request.getRequestURL();
        if (request.getQueryString() != null)
            requestURL.append("?" + request.getQueryString());
        return requestURL.toString();
    }

    @Override
    public String getRemoteAddress() {
        return request.getRemoteAddr();
    }

    @Override
    public String getRemoteHost() {
        return request.getRemoteHost();
    }

    @Override
    public String[] getHeaderValues(String name) {
        // Starts from getHeader, which in the servlet API returns only the first header of that
        // name, and splits that one string into values.
        return EnumerationUtils.splitValues(getHeader(name));
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }

    /**
     * Reads the whole stream in 64 KiB chunks until read returns -1. After this call
     * getInputStream has no data left to give.
     */
    @Override
    public String getBody() throws IOException {
        if (body != null)
            return body;

        InputStream inputStream = request.getInputStream();
        ByteArrayOutput byteOutputStream = new ByteArrayOutput();

        // Read chunk
        byte[] buffer = new byte[64 * 1024];
        int i = -1;
        while ((i = inputStream.read(buffer)) >= 0) {
            // Write chunk
            byteOutputStream.write(buffer, 0, i);
        }

        // Convert byte output stream to string with the request's encoding, if declared.
        if (request.getCharacterEncoding() != null) {
            byteOutputStream.setEncoding(request.getCharacterEncoding());
        }

        body = byteOutputStream.asString();
        return body;
    }

    @Override
    public String getFormValue(String keyName) {
        return getFirstParameter(keyName);
    }

    /**
     * Form, query-string and param lookups all read the same merged map, so a query-string lookup
     * can return a value that came from the body.
     */
    @Override
    public String getQueryStringValue(String string) {
        return getFirstParameter(string);
    }

    @Override
    public String[] getFormNames() {
        return getParameterNames();
    }

    @Override
    public String getParamValue(String string) {
        return getFirstParameter(string);
    }

    @Override
    public String[] getQueryStringNames() {
        return getParameterNames();
    }

    @Override
    public String getPathInfo() {
        return request.getPathInfo();
    }

    @Override
    public String getQueryString() {
        return request.getQueryString();
    }

    /**
     * Authenticated means only that the container supplies a user principal.
     */
    @Override
    public boolean isAuthenticated() {
        return (request.getUserPrincipal() != null);
    }

    @Override
    public boolean isUserInRole(String string) {
        return request.isUserInRole(string);
    }

    @Override
    public void transfer(String string) throws SqlException // maps to RequestDispatcher.forward()
    {
        // Any failure during the forward, including a missing dispatcher, is rethrown as a
        // SqlException that carries the cause's message.
        try {
            request.getRequestDispatcher(string).forward(request, this.response);
            return;
        } catch (Exception e) {
            throw new SqlException("transfer", "Server transfer failed: " + e.getMessage());
        }
    }
}
