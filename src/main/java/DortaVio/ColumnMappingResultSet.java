/*
 * Wraps another result set and rewrites its column metadata. Per-column rules, matched by name
 * ignoring case, and a locator of table columns can override type, length, scale, nullability and
 * key flag. Long non-nullable VARCHAR columns can also be widened to unlimited precision. The
 * rewritten column array is built on the first getColumns call and cached, and that call also
 * fills the flags marking columns whose type changed. getValue checks those flags to read changed
 * columns through getValueAs with the new type, while the remaining members pass straight through
 * to the wrapped result.
 */
package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class ColumnMappingResultSet implements ResultSetWrapper
{
	private ColumnLocator columnFilter;
	private ColumnList<ColumnMeta2> columnRules;
	private ColumnInfo2[] columns;
	private ResultSetWrapper delegate;
	/**
	 * Zero or a negative value turns off the VARCHAR widening pass in getColumns.
	 */
	private int precisionLimit;
	/**
	 * Indexed by column ordinal and null until getColumns first runs, so getValue reads straight
	 * from the delegate before then.
	 */
	private boolean[]	modifiedColumns;
	
	public ColumnMappingResultSet(ResultSetWrapper result,  ColumnLocator filter, ColumnList<ColumnMeta2> rules, int maxPrecision)
	{
		delegate = result;
		columnFilter = filter;
		columnRules = rules;		
		columns = null;
		precisionLimit = maxPrecision;
	}

	@Override
	public boolean next() throws Exception
	{
		return delegate.next();
	}

	@Override
	public boolean nextResult() throws Exception 
	{
		return delegate.nextResult();
	}

	@Override
	public boolean isNull(int index) throws Exception 
	{
		return delegate.isNull(index);
	}

	@Override
	public void close() throws Exception
	{
		delegate.close();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception
	{
		if (columns == null)
		{
			// Sized from the wrapped column count and written by getOrdinal below, so every
			// ordinal must be below that count or the flag write throws.
			modifiedColumns = new boolean[delegate.getColumns().length];
			if (columnFilter != null || columnRules != null)
			{
				List resultColumns = new ArrayList();
				for(ColumnInfo2 column : delegate.getColumns())
				{		
					ColumnMeta2 rule = this.findColumnRule(column.getName());
					ColumnInfo2	 filter = null;
					if (columnFilter != null)
					{
						filter = columnFilter.hasColumn(column.getName()) ? columnFilter.getColumn(column.getName()) : null;
					}
					if (rule == null && (filter == null || column.isNullable() == filter.isNullable() && column.isKey() == filter.isKey()))	//keep the column as is when no rule applies and nullability and key are unchanged
					{
						resultColumns.add(column);
					}
					else
					{
						boolean nullable = column.isNullable();
						if(rule != null)
							nullable = rule.nullable;
						else if (filter != null)
							nullable = filter.isNullable();
						
						int dbType = column.getDataType();
						if (rule != null && !StringUtils.isNullOrEmpty(rule.dataType))
						{	
							// Both sides are compared as parsed type codes, so a rule naming the
							// column's current type leaves the column unflagged and its values are
							// read as they are.
							if( dbType != SqlTypes.parseType(rule.dataType))
							{
								dbType = SqlTypes.parseType(rule.dataType);
								//
								// NOTE values of columns with a changed type are converted to the new type on read
								//
								modifiedColumns[column.getOrdinal()] = true;
							}
						}
						int precision = column.getPrecision();
						int size = column.getSize();
						if (rule != null && !StringUtils.isNullOrEmpty(rule.length))
						{	
							precision = StringUtils.toInt(rule.length, 255);
							size = StringUtils.toInt( rule.length, 255);
						}
						int decimalDigits = column.getScale();
						if (rule != null && !StringUtils.isNullOrEmpty(rule.scale))
						{	
							decimalDigits = StringUtils.toInt( rule.scale, 0);
						}
						// The rebuilt column keeps the source's identity and flags but takes the
						// chosen type, precision, size, scale and nullability. The key flag
						// follows the locator when one matched.
						ColumnMeta meta = new ColumnMeta(
							column.getOrdinal(),
							column.getCatalog(),
							column.getSchema(),
							column.getTable(),
							column.getBaseColumnName(),
							column.getName(),
							column.getLabel(),
							dbType,
							column.getTypeName(),
							precision,
							size,
							decimalDigits,
							filter != null ? filter.isKey() : column.isKey(),	//the table's key decides what a cache upsert matches on
							column.isUnique(),
							column.isAutoIncrement(),
							column.isReadOnly(),
							column.isCaseSensitive(),
							nullable,
							column.getDefaultValue(),
							column.getDescription(),
							column.getExtraInfo(),
							ResultWrapper.copyAttributes(column));
						resultColumns.add( meta);
					}
				}
				columns = (ColumnInfo2[]) resultColumns.toArray(new ColumnInfo2[resultColumns.size()]);
			}
			else
			{
				columns = delegate.getColumns();
			}
			// Runs after the rule pass, so it sees the rewritten types and nullability. With a
			// limit of 4000, a non-nullable VARCHAR of precision 8000 is re-reported with
			// precision Integer.MAX_VALUE, while nullable or shorter columns are kept as they are.
			if (this.precisionLimit > 0)
			{
				List resultColumns = new ArrayList();
				for(ColumnInfo2 column : columns)
				{
					if (column.getDataType() == Types.VARCHAR && !column.isNullable() && column.getPrecision() > this.precisionLimit)
					{
						//non-nullable varchar columns longer than the limit are reported with unlimited precision
						ColumnMeta meta = new ColumnMeta(
							column.getOrdinal(),
							column.getCatalog(),
							column.getSchema(),
							column.getTable(),
							column.getBaseColumnName(),
							column.getName(),
							column.getLabel(),
							column.getDataType(),
							column.getTypeName(),
							Integer.MAX_VALUE,
							column.getSize(),
							column.getScale(),
							column.isKey(),
							column.isUnique(),
							column.isAutoIncrement(),
							column.isReadOnly(),
							column.isCaseSensitive(),
							column.isNullable(),
							column.getDefaultValue(),
							column.getDescription(),
							column.getExtraInfo(),
							ResultWrapper.copyAttributes(column));
						resultColumns.add( meta);
					}
					else
						resultColumns.add(column);
				}
				columns = (ColumnInfo2[]) resultColumns.toArray(new ColumnInfo2[resultColumns.size()]);
			}
		}
		return columns;
	}

	@Override
	public Object getValue(int index) throws Exception 
	{
		// After getColumns has run, a flagged column is read through getValueAs using the type
		// from the cached rewritten column array.
		if (this.modifiedColumns != null && modifiedColumns[index])
			return this.getValueAs(index, this.getColumns()[index].getDataType());
		else
			return this.delegate.getValue(index);
	}

	@Override
	public Object getValueAs(int index, int requiredJavaSqlType) throws Exception 
	{
		return delegate.getValueAs(index, requiredJavaSqlType);
	}
	
	@Override
	public int getColumnCount()
	{
		return delegate.getColumnCount();
	}

	@Override
	public boolean isAfterLast() throws Exception
	{
		return delegate.isAfterLast();
	}

	@Override
	public int getRowCount() throws Exception
	{
		return delegate.getRowCount();
	}

	@Override
	public boolean seekTo(int row) throws Exception
	{
		return delegate.seekTo(row);
	}

	@Override
	public Object getObject(int index) throws Exception
	{
		// Goes through getValue, so the type conversion for changed columns applies here too,
		// unlike getValue(index, type), which passes straight through.
		return getValue(index);
	}

	@Override
	public Object getValue(int index, int type) throws Exception
	{
		return delegate.getValue(index, type);
	}

	@Override
	public void addListener(WarningListener listener)
	{
		delegate.addListener(listener);
	}
	
	@Override
	public int getUpdateCount() throws Exception
	{
		return delegate.getUpdateCount();
	}
	
	@Override
	public void setWarningListener(WarningListener source)
	{
		delegate.setWarningListener(source);
	}
	
	/**
	 * Returns the first rule whose column name matches ignoring case, or null when no rule matches
	 * or there are no rules.
	 */
	private ColumnMeta2 findColumnRule(String columnName)
	{
		ColumnMeta2 rule = null;
		if(this.columnRules != null)
		{
			for(ColumnMeta2 candidate : this.columnRules)
			{
				if (StringUtils.equalsIgnoreCase(columnName, candidate.columnName))
				{
					rule = candidate;
					break;
				}
			}
		}
		return rule;
	}
}
