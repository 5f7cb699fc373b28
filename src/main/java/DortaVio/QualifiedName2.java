/*
 * Classifies a name pattern by where its unescaped wildcards sit and keeps the extracted value,
 * the raw tokenized text and the escape string. parse() always tokenizes. Without tokenizing,
 * parseTokenized treats the whole pattern as literal text with kind 1. With tokenizing, the kind
 * comes from the PatternTokenizer's tokens, and the value is cut from the tokenizer's text.
 */
package DortaVio;

public class QualifiedName2 {
    public final int kind;
    public final String value;
    public final String rawText;
    public final String escape;

    public QualifiedName2(int i, String str, String str2, String str3) {
        this.kind = i;
        this.value = str;
        this.rawText = str2;
        this.escape = str3;
    }

    public static QualifiedName2 parse(String pattern, String escape) {
        return parseTokenized(pattern, escape, true);
    }

    // kind: 0 no value, 1 whole text, 2 trailing wildcard, 3 leading wildcard, 4 both ends, 5 wildcard inside
    public static QualifiedName2 parseTokenized(String pattern, String escape, boolean tokenize) {
        // A null pattern gives kind 0 with no value or text, but the escape string is kept.
        if (pattern == null) {
            return new QualifiedName2(0, null, null, escape);
        }
        if (tokenize) {
            PatternTokenizer tokenizer = new PatternTokenizer(pattern);
            PatternToken[] tokens = tokenizer.tokens();
            String text = tokenizer.text();
            int length = tokens.length;
            if (tokens != null && tokens.length != 0) {
                int i;
                String substring;
                // A lone wildcard token gives kind 0 with no value, whether or not it is escaped;
                // a lone literal token gives kind 1 with the whole text.
                if (tokens.length == 1) {
                    if (tokens[0].isWildcard()) {
                        i = 0;
                        substring = null;
                    } else {
                        i = 1;
                        substring = text;
                    }
                } else {
                    // A wildcard at either end counts only when it is not escaped.
                    boolean leading = tokens[0].isWildcard() && !tokens[0].isEscaped();
                    boolean trailing = tokens[length - 1].isWildcard() && !tokens[length - 1].isEscaped();
                    boolean inner = false;
                    for (int i2 = 1; i2 < length - 1; i2++) {
                        PatternToken token = tokens[i2];
                        if (token.isWildcard() && !token.isEscaped()) {
                            inner = true;
                        }
                    }
                    // An inner wildcard takes precedence over wildcards at the ends. The substring
                    // bounds use the token count, so they match the text only when each token is
                    // one character. Example: four tokens W a b W, with W an unescaped wildcard,
                    // give kind 4 and value "ab".
                    if (inner) {
                        i = 5;
                        substring = text;
                    } else if (leading && trailing) {
                        i = 4;
                        substring = text.substring(1, length - 1);
                    } else if (leading) {
                        i = 3;
                        substring = text.substring(1, length);
                    } else if (trailing) {
                        i = 2;
                        substring = text.substring(0, length - 1);
                    } else {
                        i = 1;
                        substring = text;
                    }
                }
                return new QualifiedName2(i, substring, text, escape);
            }
            return new QualifiedName2(0, null, null, escape);
        }
        return new QualifiedName2(1, pattern, pattern, escape);
    }
}
