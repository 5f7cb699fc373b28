package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a metadata name pattern into its characters: '%' is a wildcard unless the escape character
 * '\' comes before it. The text of the pattern is its characters without the escape characters.
 */
public class PatternTokenizer {
	private final PatternToken[] tokens;
	private final String text;

	public PatternTokenizer(String pattern) {
		List<PatternToken> list = new ArrayList<PatternToken>();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '\\' && i + 1 < pattern.length()) {
				char next = pattern.charAt(++i);
				list.add(new PatternToken(next, true));
				sb.append(next);
			} else {
				list.add(new PatternToken(c, false));
				sb.append(c);
			}
		}
		this.tokens = list.toArray(new PatternToken[list.size()]);
		this.text = sb.toString();
	}

	public PatternToken[] tokens() {
		return tokens;
	}

	public String text() {
		return text;
	}
}
