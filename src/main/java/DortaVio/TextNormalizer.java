package DortaVio;

import java.text.Normalizer;

/**
 * Normalizes text for comparison: the Unicode composed form, without the
 * accents of letters.
 */
public final class TextNormalizer {

	private TextNormalizer() {
	}

	public static String normalize(String text) {
		if (text == null)
			return null;
		String d = Normalizer.normalize(text, Normalizer.Form.NFD);
		StringBuilder sb = new StringBuilder(d.length());
		for (int i = 0; i < d.length(); i++) {
			char c = d.charAt(i);
			if (Character.getType(c) != Character.NON_SPACING_MARK)
				sb.append(c);
		}
		return Normalizer.normalize(sb.toString(), Normalizer.Form.NFC);
	}
}
