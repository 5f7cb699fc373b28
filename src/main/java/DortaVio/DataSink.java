/*
 * Declares fifteen methods with no default bodies, so an implementer must supply all of them;
 * nothing in the interface fixes their call order or how null arguments are handled.
 */
package DortaVio;

/**
 * An object implementing this interface accepts property values, entries, flags and binary data.
 *
 */
public interface DataSink {

	void putProperty(String key, String value);

	void removeEntry(String group, String key, String value, boolean recursive);

	void setPassword(String newValue);

	void setUser(String newValue);

	void setHost(String newValue);

	void setOptions(String group, String[] tokConnectionMode);

	void setPath(String newValue);

	/**
	 * Takes the same group, key, value and recursive flag as removeEntry.
	 */
	void addEntry(String group, String key, String value, boolean recursive);

	void setTableName(String newValue);

	void setText(String plainText);

	void setStringAt(int i, String value);

	void setMode(int writeMode);

	void setFlagsAt(int pos, boolean[] flags);

	void setColumnFlags(String[] types, boolean[] flags);

	void writeBytes(byte[] value, String hello, long milliseconds, int format);
}
