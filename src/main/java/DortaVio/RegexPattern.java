package DortaVio;

import java.util.regex.Pattern;

/**
 * A compiled regular expression that tells whether a text matches it; flag 1 ignores case.
 */
public class RegexPattern {
	/** Matches without case. */
	public static final int IGNORE_CASE = 1;
	/** Matches when the expression is found anywhere in the text (lines and dots span lines). */
	public static final int FIND = 2;

	private final Pattern pattern;
	private final boolean find;

	public RegexPattern(String regex, int flags) {
		this.find = (flags & FIND) != 0;
		this.pattern = Pattern.compile(regex, ((flags & IGNORE_CASE) != 0 ? Pattern.CASE_INSENSITIVE : 0)
			| (find ? Pattern.MULTILINE | Pattern.DOTALL : 0));
	}

	/** True when the whole text matches (with FIND: when the expression is found in it). */
	public boolean matches(String text) {
		if (text == null) {
			return false;
		}
		return find ? pattern.matcher(text).find() : pattern.matcher(text).matches();
	}
}
