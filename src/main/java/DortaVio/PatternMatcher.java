package DortaVio;

/**
 * Matches text against wildcard patterns: "*" stands for any run of characters and
 * "?" for any one character.
 */
public class PatternMatcher {

    /**
     * True when the whole value matches the pattern.
     */
    public static boolean matches(String value, String pattern) {
        if (value == null || pattern == null) {
            return value == null && pattern == null;
        }
        int v = 0;
        int p = 0;
        int starP = -1;
        int starV = 0;
        while (v < value.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v))) {
                v++;
                p++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                starP = p++;
                starV = v;
            } else if (starP >= 0) {
                p = starP + 1;
                v = ++starV;
            } else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }
}
