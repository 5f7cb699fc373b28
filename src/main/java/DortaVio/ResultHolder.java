package DortaVio;

class ResultHolder
{
	private ConnectionAware2 query;
	private String sqlText;
	
	public ResultHolder (String sqlText)
	{
		this.sqlText = sqlText;
	}

	public void prepare (ConnectionAware2 query, String sqlText)
	{
		return;
	}
	
	public void setQuery (ConnectionAware2 query)
	{
		this.query = query;
	}
	
	public ConnectionAware2 run ()
	{
		this.prepare (query, sqlText);
		return query;
	}

}
