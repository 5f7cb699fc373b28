/*
 * Callback interface that receives tagged values (strings, flag arrays, bytes, labels and
 * comments), most with an affiliation id, and removes values by tag.
 */
package DortaVio;

public interface ValueListener extends BaseListener {

	void setString(String tag, int affiliationId, String value);

	void setFlags(String tag, int affiliationId, boolean[] value);

	void setBytes(String tag, byte[] value, boolean stripFromField);

	void setLabel(String tag, int affiliationId, String value);

	void setComment(String tag, int affiliationId, String value);

	void remove(String tag);
}
