package DortaVio;

import java.util.Vector;

/**
 * A named scope of values that scripts read and write by name (for example the HTTP
 * cookies); a copy of the scope can be narrowed to the names matching a pattern.
 */
abstract class DataScope extends HttpResponseInfo {

    /** The name scripts use for the scope. */
    protected String scopeName = "";

    public String getScopeName() {
        return scopeName;
    }

    /** A view of the scope restricted to the names matching the pattern. */
    public abstract HttpResponseInfo withPattern(String pattern, boolean ignoreCase);

    /** The value of the named item, "" when it does not exist. */
    public abstract String getCookie(String name, boolean createIfDontExist);

    /** The names of the items matching the name pattern. */
    public abstract Vector listCookies(String name, boolean startOnly);

    public abstract void setCookie(String name, String value);
}
