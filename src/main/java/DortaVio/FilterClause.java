package DortaVio;

import java.util.Hashtable;

/**
 * A filter of a query that can be sent to the source: the column (or expression) it tests,
 * the comparison and the value, and how it joins the filters before and after it.
 */
public class FilterClause
{
	private String key;
	private String value;
	private ComparisonOperator operator;
	private ColumnInfo2 column;
	private LogicalOp leftOperator = LogicalOp.Unknown;
	private LogicalOp rightOperator = LogicalOp.Unknown;
	private TableRef2 tableRef;
	private final Hashtable<String, String> properties = new Hashtable<String, String>();

	public FilterClause()
	{
	}

	public FilterClause(String key, String value, ComparisonOperator operator, ColumnInfo2 column)
	{
		this(key, value, operator, column, LogicalOp.Unknown, LogicalOp.Unknown);
	}

	public FilterClause(String key, String value, ComparisonOperator operator, ColumnInfo2 column, LogicalOp leftOperator, LogicalOp rightOperator)
	{
		this.key = key;
		this.value = value;
		this.operator = operator;
		this.column = column;
		this.leftOperator = leftOperator == null ? LogicalOp.Unknown : leftOperator;
		this.rightOperator = rightOperator == null ? LogicalOp.Unknown : rightOperator;
	}

	/** The column name or expression the filter tests. */
	public String getKey()
	{
		return key;
	}

	public String getName()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}

	public void setOperator(ComparisonOperator operator)
	{
		this.operator = operator;
	}

	/** The column of the table the filter tests, or null for an expression. */
	public ColumnInfo2 getColumn()
	{
		return column;
	}

	public void setColumn(ColumnInfo2 column)
	{
		this.column = column;
	}

	/** Sets the name of the column the filter tests. */
	public void setColumn(String name)
	{
		this.key = name;
	}

	/** The logical operator that joins the filter to the one before it. */
	public LogicalOp getLogicalOperator()
	{
		return leftOperator;
	}

	public LogicalOp getRightOperator()
	{
		return rightOperator;
	}

	public TableRef2 getTableRef()
	{
		return tableRef;
	}

	public void setTableRef(TableRef2 tableRef)
	{
		this.tableRef = tableRef;
	}

	/** Extra properties of the filter (for example the aggregate flag of a JSON value). */
	public Hashtable<String, String> getProperties()
	{
		return properties;
	}
}
