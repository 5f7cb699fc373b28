/*
 * Pairs each source column of an INSERT, UPSERT, UPDATE or DELETE statement, by position, with a
 * target column and fills four parallel arrays: the source name, its index from the name lookup,
 * the lowercased target name, and the target's column descriptor when table metadata is known. The
 * statement-based constructors pull the source list, target list and table out of the statement
 * through the three static getters, and then pass them to the full constructor. When a destination
 * table is given without metadata, the full constructor reads the table's columns from the
 * catalog. If the target list is empty, it builds the targets from those columns. Subclasses can
 * hook initialize, which runs once after the arrays are allocated, and onColumnMapped, which runs
 * after each position is filled.
 */
package DortaVio;

public class ColumnMapping
	{
		public final String[] columnNames;
		public final int[] columnIndexes;
		public final ColumnInfo2[] columns;
		public final String[] normalizedNames;

		/**
		 * Makes one ColumnRef per result column, in result order, each bound to the given table.
		 */
		private static ColumnList<Column> createColumns(TableRef2 table, ResultColumnList columns) throws SqlException
		{
			ColumnList<Column> list = new ColumnList<Column>();
			for (int i = 0; i < columns.getColumnCount(); i ++)
			{
				ColumnRef column = new ColumnRef(table, columns.getColumnName(i));
				list.add(column);
			}
			return list;
		}

		public ColumnMapping(NameLookup lookup, ParsedStatement statement, DbConnection dbcon) throws SqlException
		{
			this(lookup, statement, dbcon, null, false);
		}

		public ColumnMapping(NameLookup lookup, ParsedStatement statement, ResultColumnList columns, DbConnection dbcon) throws SqlException
		{
			this(lookup, statement, dbcon, columns, false);
		}

		public ColumnMapping(NameLookup lookup, ParsedStatement statement, DbConnection dbcon, boolean nativeFormat) throws SqlException
		{
			this(lookup, statement, dbcon, null, nativeFormat);
		}

		public ColumnMapping(NameLookup lookup, ParsedStatement statement, DbConnection dbcon, ResultColumnList columns, boolean nativeFormat) throws SqlException
		{
			this(lookup, getSourceColumns(statement), getTargetColumns(statement), getTable(statement), columns, dbcon, nativeFormat);
		}

		public ColumnMapping(NameLookup lookup, ColumnList<Column> source, ColumnList<Column> target, TableRef2 dest, DbConnection dbcon) throws SqlException
		{
			this(lookup, source, target, dest, dbcon, false);
		}

		public ColumnMapping(NameLookup lookup, ColumnList<Column> source, ColumnList<Column> target, TableRef2 dest, DbConnection dbcon, boolean nativeFormat) throws SqlException
		{
			this(lookup, source, target, dest, null, dbcon, nativeFormat);
		}

		public ColumnMapping(
				NameLookup lookup,
				ColumnList<Column> source,
				ColumnList<Column> target,
				TableRef2 dest,
				ResultColumnList columns,
				DbConnection dbcon,
				boolean nativeFormat) throws SqlException
		{
			// The catalog is queried only when a table is known and the caller passed no metadata,
			// so caller-supplied columns skip that lookup.
			if (dest != null && columns == null)
			{
				// select table schema
				columns = ColumnCatalog.fetchColumns(dbcon, dest.getCatalog(), dest.getSchema(), dest.getName());
			}

			// An empty target list is replaced by every table column in table order, so source
			// position i then maps to the table's i-th column.
			if (target.size() == 0 && columns != null)
			{
				target = ColumnMapping.createColumns(dest, columns);
			}

			// The loop below indexes all four arrays by source position, so the target list needs
			// at least as many entries as the source list.
			columnNames = new String[source.size()];
			this.columns = new ColumnInfo2[target.size()];
			normalizedNames = new String[target.size()];
			columnIndexes = new int[target.size()];

			initialize();
			for (int i = 0; i < source.size(); i ++)
			{
				// store values that will geterate SQL statement
				columnNames[i] = source.get(i).getName();
				columnIndexes[i] = lookup.indexOf(columnNames[i].toLowerCase());

				normalizedNames[i] = target.get(i).getName().toLowerCase();
				// Without metadata every entry of this.columns stays null.
				if (columns != null)
				{
					if (nativeFormat)
					{
						// In native format an unknown name gives index -1, which is stored as a
						// null descriptor; otherwise the descriptor is looked up by name directly.
						int idx = columns.indexOfColumnName(target.get(i).getName(), null);
						this.columns[i] = (idx == -1 ? null : columns.getColumn(idx));
					}
					else
					{
						this.columns[i] = columns.getColumn(target.get(i).getName());
					}
				}

				onColumnMapped(i);
			}
		}

		public void initialize()
		{
		}

		public void onColumnMapped(int i)
		{
		}

		/**
		 * Only these four statement types give a list; any other type yields null, which the full
		 * constructor then calls size() on.
		 */
		private static ColumnList<Column> getSourceColumns(ParsedStatement statement)
		{
			ColumnList<Column> columns = null;
			if (statement.getType() == StatementType.INSERT)
			{
				columns = statement.getInsert().getValuesClause().getColumnList();
			}
			else if (statement.getType() == StatementType.UPSERT)
			{
				columns = statement.getUpsert().getValuesClause().getColumnList();
			}
			else if (statement.getType() == StatementType.UPDATE)
			{
				columns = statement.getUpdate().getSetClause().getColumnList();
			}
			else if (statement.getType() == StatementType.DELETE)
			{
				columns = statement.getDelete().getSetClause().getColumnList();
			}
			return columns;
		}

		private static ColumnList<Column> getTargetColumns(ParsedStatement statement)
		{
			ColumnList<Column> columns = null;
			if (statement.getType() == StatementType.INSERT)
			{
				columns = statement.getInsert().getColumnList();
			}
			else if (statement.getType() == StatementType.UPSERT)
			{
				columns = statement.getUpsert().getColumnList();
			}
			else if (statement.getType() == StatementType.UPDATE)
			{
				columns = statement.getUpdate().getColumnList();
			}
			else if (statement.getType() == StatementType.DELETE)
			{
				// For DELETE the target list is the same set-clause list that getSourceColumns
				// returns, so each column maps to itself.
				columns = statement.getDelete().getSetClause().getColumnList();
			}
			return columns;
		}

		private static TableRef2 getTable(ParsedStatement statement)
		{
			TableRef2 table = null;
			if (statement.getType() == StatementType.INSERT)
			{
				table = statement.getInsert().getTableRef();
			}
			else if (statement.getType() == StatementType.UPSERT)
			{
				table = statement.getUpsert().getTableRef();
			}
			else if (statement.getType() == StatementType.UPDATE)
			{
				table = statement.getUpdate().getTableRef();
			}
			else if (statement.getType() == StatementType.DELETE)
			{
				table = statement.getDelete().getTableRef();
			}
			return table;
		}
	}
