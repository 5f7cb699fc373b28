package DortaVio;

/**
 * Translates a message into the language of a bundle; returns the message itself when it has no translation.
 */
public interface Translator {
	public String translate(String bundleName, String message);
}
