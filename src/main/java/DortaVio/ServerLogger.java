/*
 * Logging sink that takes a level, a category and a message, optionally with a byte payload.
 */
package DortaVio;

public interface ServerLogger
{
	void log(int a_level_i, String a_category, String a_message);
	void log(int a_level_i, String a_category, String a_message, byte[] a_payload);
}
