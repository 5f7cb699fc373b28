/*
 * Builds include and exclude character ranges and a length limit from a bracket pattern, then
 * rewrites text against them. The constructor fills the range lists and counts once; filterChars
 * then asks isAllowed about each character and stops at the maximum length.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a character class such as [a-z] or [^0-9] with an optional {min,max}
 * count, and filters text by it.
 *
 */
class CharClassPattern {
    /**
     * Stays -1 unless a {min,max} part sets it; a part that fails to parse also leaves -1.
     */
    private int minCount = -1;
    private int maxCount = -1;
    /**
     * Created only when the first range of its kind is added, so null means there are no ranges of
     * that kind.
     */
    private List<CharRange> includeRanges;
    private List<CharRange> excludeRanges;

    public CharClassPattern(String pattern) throws Exception {
        // [a-z-._0-9]
        for (int index = 0; index < pattern.length(); index++) {
            char tok = pattern.charAt(index);
            if ('[' == tok) {
                tok = pattern.charAt(++index);

                boolean isException = false;
                if (tok == '^') {
                    isException = true;
                    index++;
                }
                CharRange range = null;
                // Set after a '-', so the next character closes the open range: "a-z" gives the
                // range a..z, while in "-a", or after a finished range, the '-' becomes a range of
                // its own.
                boolean mayEndRange = false;
                while (index < pattern.length()) {
                    tok = pattern.charAt(index);
                    if (tok == ']') {
                        break;
                    }
                    if (tok == '-') {
                        mayEndRange = true;
                    } else {
                        if (mayEndRange && range != null) {
                            range.to = tok;
                            range = null;
                        } else {
                            if (mayEndRange) {
                                addRange(isException).from = '-';
                            }
                            range = addRange(isException);
                            range.from = tok;
                        }
                        mayEndRange = false;
                    }
                    index++;
                }
            } else if (tok == '{') {
                int endIndex = pattern.indexOf('}', index+1);
                if (endIndex > index) {
                    String[] parts = StringUtils.split(pattern.substring(index+1, endIndex), false, ',');
                    if (parts.length == 1) {
                        if (!StringUtils.isEmpty(parts[0])) {
                            // A single number fixes both bounds, so "{3}" gives a minimum and a
                            // maximum of 3.
                            minCount = maxCount = StringUtils.parseIntOr(parts[0], -1);
                        }
                    } else if (parts.length == 2) {
                        if (!StringUtils.isEmpty(parts[0])) {
                            minCount =(StringUtils.parseIntOr(parts[0], -1));
                        }
                        if (!StringUtils.isEmpty(parts[1])) {
                            maxCount =(StringUtils.parseIntOr(parts[1], -1));
                        }
                    }
                }
            }
        }
    }

    public String filterChars(String text) {
        StringBuilder result = new StringBuilder();
        int filler = 0;
        // When '_' is itself allowed, it replaces each rejected character; otherwise rejected
        // characters are dropped.
        if (isAllowed('_')) {
            filler = '_';
        }
        // For example, with "[a-z_]{3}" and the text "A1bc", 'A' and '1' each become '_' and 'b'
        // then makes "__b", which reaches the limit of 3 and ends the loop.
        for(int i=0, l=text.length(); i<l; i++) {
            char ch = text.charAt(i);
            if (isAllowed(ch)) {
                result.append(ch);
            } else if (filler != 0) {
                result.append((char)filler);
            }
            // a negative maximum means no limit
            if (maxCount >= 0 && result.length() >= maxCount) {
                break;
            }
        }
        return result.toString();
    }

    private boolean isAllowed(char ch) {
        // Without include ranges, every character that is not excluded passes, as for "[^0-9]";
        // exclusions are checked first, so they win over inclusions.
        boolean result = includeRanges == null;

        if (this.excludeRanges != null) {
            for (CharRange range : excludeRanges) {
                if (range.contains(ch)) {
                    return false;
                }
            }
        }
        if (includeRanges != null) {
            for (CharRange range : includeRanges) {
                if (range.contains(ch)) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Returns the new empty range so that the caller can fill in its bounds.
     */
    private CharRange addRange(boolean isException) {
        CharRange cr = new CharRange();
        if (isException) {
            if (this.excludeRanges == null) {
                this.excludeRanges = new ArrayList<>();
            }
            this.excludeRanges.add(cr);
        } else {
            if (this.includeRanges == null) {
                this.includeRanges = new ArrayList<>();
            }
            this.includeRanges.add(cr);
        }
        return cr;
    }

    class CharRange {
        public char from = 0;
        public char to = 0;

        public CharRange() {

        }

        public boolean contains(char ch) {
            // A zero upper bound marks a range of one character.
            if (to == 0) {
                return ch == from;
            }
            return ch >= from && ch <= to;
        }
    }
}
