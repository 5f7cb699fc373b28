/*
 * Splits a path into tokens and hands them out one at a time, and separately judges whether a
 * string is a path expression. setPath tokenizes the whole path up front and resets the cursor;
 * before it is called, and once tokens run out, nextToken returns null.
 */
package DortaVio;

import java.util.Vector;

class PathTokenizer {
    private Vector<String> tokens = null;
    private int position = 0;

    public void setPath(String path) {
        tokens = tokenize(path);
        position = 0;
    }

    public String nextToken() {
        String str = null;
        if (tokens != null && hasMoreTokens()) {
            str = tokens.get(position++);
        }
        return str;
    }

    public boolean hasMoreTokens() {
        return tokens != null && position < tokens.size();
    }

    /**
     * Examples: "$.a" and "a['b']" are true; "/a", ".a", "a.", "a..b", "a./b" and "ab" are false,
     * since only the first dot is checked and it must sit between two other characters.
     */
    public static boolean isPathExpression(String path) {
        if (StringUtils.isNullOrEmpty(path))
            return false;
        else if (path.charAt(0) == '$')
            return true;

        if (path.charAt(0) == '/')
            return false;

        if (path.indexOf("['") >= 0 && path.indexOf("']") > 0)
            return true;

        int pos = path.indexOf('.');
        if (pos <= 0 || path.length() <= pos + 1)
            return false;
        else if (path.charAt(pos + 1) == '.' || path.charAt(pos + 1) == '/')
            return false;
        else
            return true;
    }

    private static Vector<String> tokenize(String path) {
        Vector<String> ret = new Vector<String>();
        int curr = 0;
        int end = path.length();
        int i;
        if (end <= 0) {
            return ret;
        }
        char current, pre = '0';

        // Trace for a.b['c'][0]: the dot emits a, the first [ emits b, the quote skips to its
        // partner, the ] after it strips [' and '] to emit c, and the last ] keeps its brackets to
        // emit [0].
        for (i = 0; i < end; i++) {
            current = path.charAt(i);
            switch (current) {
                case '\'':
                    // skip to the closing quote, if any
                    int quter2Pos = i;
                    for (int j = i + 1; j < end; j++) {
                        if (path.charAt(j) == '\'') {
                            quter2Pos = j;
                            break;
                        }
                    }
                    // With no closing quote i stays on the quote and scanning resumes after it;
                    // dots and brackets inside quotes never act as separators.
                    i = quter2Pos;
                    break;
                case '.':
                    // In a..b the second dot follows a dot and emits .. as its own token, giving
                    // a, .., b.
                    if (pre == '.') {
                        ret.add("..");
                    } else if (i - curr > 0) {
                        ret.add(StringUtils.substring(path, curr, i));
                    }
                    curr = i + 1;
                    break;
                case '[':
                    if (i - curr > 0) {
                        ret.add(StringUtils.substring(path, curr, i));
                    }
                    curr = i;
                    break;
                case ']':
                    if (pre == '\'')
                        ret.add(StringUtils.substring(path, curr + 2, i - 1));
                    else
                        ret.add(StringUtils.substring(path, curr, i + 1));
                    curr = i + 1;
                    break;
            }
            pre = current;
        }

        if (curr < end) {
            ret.add(StringUtils.substring(path, curr));
        }

        return ret;
    }
}
