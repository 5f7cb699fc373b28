package DortaVio;

public interface RowHandler
{
	void handle(QueryContext2 con, DbConnection connection, PropertyBag bag) throws SqlException;
	
	void finish() throws SqlException;
}
