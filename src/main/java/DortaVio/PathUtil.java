package DortaVio;

/**
 * Turns the JSONPath of a JSON function (<code>$.a.b[x].c</code>) into the XPath of the JSON
 * document (<code>/json/a/b[x]/c</code>).
 */
public class PathUtil {

    public static String normalize(String path) {
        if (path == null) {
            return "/json";
        }
        String p = path.trim();
        if (p.startsWith("/")) {
            return p;
        }
        if (p.startsWith("$")) {
            p = p.substring(1);
        }
        p = p.replace('.', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p.length() == 0 ? "/json" : "/json/" + p;
    }
}
