/*
 * Logging sink whose overloads all take a level and a category. After those comes a message with
 * optional arguments, a throwable, or a byte array with an optional length, total, mask and
 * encoding.
 */
package DortaVio;

public interface LogWriter
{
	void log(int a_level_i, String a_category, String a_message);

	void log(int a_level_i, String a_category, String a_message, String a_arg1, String a_arg2);

	void log(int a_level_i, String a_category, String a_message, String[] a_args);

	void log(int a_level_i, String a_category, String a_message, String[] a_args, String a_arg1, String a_arg2);

	void log(int a_level_i, String a_category, Throwable a_t);

	void log(int a_level_i, String a_category, byte[] a_bytes);

	void log(int a_level_i, String a_category, byte[] a_bytes, String a_mask, String a_encoding);

	void log(int a_level_i, String a_category, byte[] a_bytes, int a_length_i, int a_total_i);

	void log(int a_level_i, String a_category, byte[] a_bytes, int a_length_i, int a_total_i, String a_mask, String a_encoding);
}
