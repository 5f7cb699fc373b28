package DortaVio;

import java.util.Hashtable;
import java.util.List;

/**
 * The state of the query of a paged row source: the filters of its WHERE clause that compare a
 * column of the table with a constant (by lower-case column name), and the page to read (page
 * size and cursor). {@link #commit} writes the page into the settings of the request, as the
 * item count and continuation of the REST service.
 */
public class QueryState
{
	private final Hashtable<String, FilterClause> clauses = new Hashtable<String, FilterClause>();
	private final PropertyBag settings;
	private int pageSize = -1;
	private String cursor;

	/** The filters of the query on the columns, written to the given settings. */
	public QueryState(ParsedStatement query, List<ColumnInfo2> columns, PropertyBag settings)
	{
		this.settings = settings;
		Expression where = query == null || query.getStatement() == null ? null : query.getStatement().getWhere();
		if (where == null)
			return;
		for (ColumnInfo2 column : columns)
		{
			AbstractSignatureNode value = ColumnCatalog.findValue(where, column.getName(), true);
			if (value instanceof LiteralValue && !((LiteralValue)value).isParameter())
			{
				clauses.put(column.getName().toLowerCase(),
						new FilterClause(column.getName(), ((LiteralValue)value).getValue(), ComparisonOperator.EQUAL, column));
			}
		}
	}

	public Hashtable<String, FilterClause> getClauses()
	{
		return clauses;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	/** The position or continuation token of the page ("0" or empty for the first page). */
	public void setCursor(String cursor)
	{
		this.cursor = cursor;
	}

	public String getCursor()
	{
		return cursor;
	}

	/** Writes the page into the settings: x-ms-max-item-count and, after the first page, x-ms-continuation. */
	public void commit()
	{
		if (pageSize > 0)
			settings.set("x-ms-max-item-count", Integer.toString(pageSize));
		if (!StringUtils.isNullOrEmpty(cursor) && !"0".equals(cursor))
			settings.set("x-ms-continuation", cursor);
	}
}
