package DortaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the objects that make the reader of a result the server builds itself: the session it
 * is for, the SQL (database) it answers, the statement's options and the database that answers.
 */
abstract class ReaderBase
{
	protected SessionInfo session;
	protected String binding;
	protected int index;
	protected Map<String, String> options = new LinkedHashMap<String, String>();
	protected DatabaseHandle database;

	public void setSession(SessionInfo session)
	{
		this.session = session;
	}

	public void setSql(String sql)
	{
		this.binding = sql;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void setOptions(Map<String, String> options)
	{
		this.options = options == null ? new LinkedHashMap<String, String>() : options;
	}

	public void setDatabase(DatabaseHandle database)
	{
		this.database = database;
	}

	/**
	 * The values of the result, by column number.
	 */
	public abstract IndexedValueBase createReader() throws Exception;
}
