package DortaVio;

import java.util.regex.Pattern;

/**
 * A compiled regular expression that tells whether a text matches it; flag 1 ignores case.
 */
public class RegexPattern {
	/** Matches without case. */
	public static final int IGNORE_CASE = 1;

	private final Pattern pattern;

	public RegexPattern(String regex, int flags) {
		this.pattern = Pattern.compile(regex, (flags & IGNORE_CASE) != 0 ? Pattern.CASE_INSENSITIVE : 0);
	}

	/** True when the whole text matches. */
	public boolean matches(String text) {
		return text != null && pattern.matcher(text).matches();
	}
}
