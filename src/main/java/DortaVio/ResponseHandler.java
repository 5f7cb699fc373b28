package DortaVio;

import java.util.ArrayList;

/**
 * Receives the body of an HTTP response: its characters as they are decoded, and the rows
 * read from it.
 */
public interface ResponseHandler
{
	/** Decoded characters of the body: count characters of the array from start. */
	void onCharacters(char[] chars, int start, int count) throws Exception;

	/** Rows read from the body. */
	void onRows(ArrayList<PropertyBag> rows) throws SqlException;
}
