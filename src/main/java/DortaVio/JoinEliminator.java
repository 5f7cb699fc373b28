package DortaVio;

import java.util.ArrayList;

/**
 * Visitor that marks a join as not needed, or clears its join nodes, when the referenced columns
 * match the joined table's key columns.
 */
final class JoinEliminator implements StatementVisitor {
	private JoinContext session;

	/** c'tor */
	public JoinEliminator( JoinContext session )
	{
		super();
		this.session = session;
	}

	/**
	 * remove unused joins from the FROM clause and Where
	 */
	@Override
	public void visitStatement( TableRef2 statement )
		throws SqlException
	{
		if ( statement.hasWhere() )
		{
			// Remove from where
			Clause where = statement.getWhere();
			// Failures inside the WHERE clause are swallowed, so that clause stays as it was and
			// nested statements are still visited.
			try
			{
				where.accept( new JoinEliminator(
						session ) );
			}
			catch ( Exception e )
			{
				// do nothing, leave left as is..
			}
		}
		if ( statement.hasNested() )
			visitStatement( statement.getNested() );

		if ( statement.hasSubquery() )
			visitStatement( statement.getSubquery().getTableRef() );
	}

	@Override
	public void visitNode( JoinVisitable item )
		throws SqlException
	{
		if ( ! ( item instanceof QueryBuilder) )
		{
			return; // not interested
		}
		QueryBuilder stmt = (QueryBuilder) item;
		// Nothing to remove when the join is not flagged and there are no join nodes.
		if (! stmt.isJoinNeeded() && 0 == stmt.getJoinNodes () .size() )
			return;
		if ( JoinChecks.isExcluded( stmt.getColumns() ) )
		{
			return;
		}

		// build correspondence map of leftColumns<->rightColumns
		// check for match tableName & columnName
		// if all left & right columns are referenced, then the right table is
		// not necessary
		TableRef2 join = item.getTableRef();

		if ( !join.isSimpleJoin() )
			return;

		ColumnInfo2[] colMap = new ColumnInfo2[0];
		try
		{
			// If the lookup fails, colMap stays empty, so ar is empty and both key-column checks
			// below cannot fire; the FROM check still runs.
			colMap = session.getColumns( join.getCatalog(), join.getSchema(), join.getTableName() );
		}
		catch (Exception e)
		{
			// do nothing, leave colMap as is..
		}

		// collect the key columns used by the filter
		ArrayList<ColumnInfo2> ar = new ArrayList<ColumnInfo2>();
		for( ColumnInfo2 ci : colMap )
		{
			if( ci.isKeyColumn() )
				ar.add( ci );
		}

		ColumnFilter ejf = new ColumnFilter<ColumnRef>(
				ar );
		ColumnList l = new ColumnList<ColumnRef>();
		TableRefCollector.collect( item.getColumns(), l, ejf );
		// Compares counts only: for example, with 2 key columns, exactly 2 collected refs are
		// needed, and there must be at least one key column.
		if ( l.size() == ar.size() && ar.size()>0 )
		{ // We have found that all columns are inter-linked, so we can remove the whole JOIN
			stmt.setJoinNeeded( false );
		}

		// LEVEL 2. Check FROM clause ...
		if ( stmt.isJoinNeeded() && stmt.getJoinNodes().size() > 0 )
		{
			// Check to see if all columns are key columns for the join, than we can leave the join out
			int c = 0;
			// c counts non-column nodes and matched columns; the loop stops at the first unmatched
			// column, so c reaches the size only if every column node has a name match.
			for ( int i = 0; ( i < stmt.getJoinNodes().size() ); i++ )
			{
				AbstractSignatureNode n = stmt
						.getJoinNodes().get( i );
				if ( !( n instanceof Column ) )
				{
					c++;
					continue; // Don't inspect anything but columns..
				}
				boolean match = false;
				Column cr = (Column) n;

				for( Column m : stmt.getColumns() )
				{
					if ( StringUtils.sameName( cr.getName(),
							m.getName() ) )
					{
						match = true;
						break;
					}
				}

				if( match )
				{
					c++;
				}
				else
					break; // no match, condition broken
			}
			// Join nodes are known to be non-empty here because the enclosing check requires size
			// > 0.
			if ( c == stmt.getJoinNodes().size() ) // && c!=0 <- already checked above
			{
				stmt.setJoinNeeded( false );
			}

		}

		// LEVEL 1. Check SELECT clause ...
		ColumnList refs = new ColumnList<ColumnRef>();
		for ( int i = 0; ( i < stmt.getJoinNodes().size() ); i++ )
		{
			// 1. get select column at pos
			AbstractSignatureNode n = stmt.getJoinNodes().get( i );

			// 2. objName
			if ( ( n instanceof ColumnRef ) )
			{
				ColumnRef cr = (ColumnRef) n;
				// find a Column thats not a function that matches the name..
				for ( Column m :item.getColumns() )
				{
					if ( !( m instanceof SqlFunction )
							&& ( m instanceof ColumnRef )
							&& StringUtils.sameName( m.getName(), cr.getName() ) )
					{
						// Uses the first select column with this name that is a ColumnRef and not
						// a function; if none is found, the join node itself is added.
						cr = (ColumnRef) m; // Overwrite col with well-formed col
						// ref (incl. tab ref)
						break;
					}
				}

				refs.add( cr );
			} // node is a column ref
		} // for each select node

		// Reuses l, so it must be cleared first or the earlier collected refs would add to this
		// count.
		l.clear();
		TableRefCollector.collect( refs, l, ejf );
		if ( l.size() == ar.size() && ar.size()>0 )
		{ // We have found that all columns are inter-linked, so we can remove the whole JOIN
			// Clears the join nodes themselves instead of only the join-needed flag.
			stmt.getJoinNodes().clear();
		} // for select columns
	}

	@Override
	public void visitItem( Column item )
		throws SqlException
	{
		// nothing
	}

	
	@Override
	public void visitSource( Expression expr )
		throws SqlException
	{
		Clause select = null;
		if ( expr instanceof RowExpression )
			select = ( (RowExpression) expr ).getSource();
		if ( expr instanceof ExistsExpression )
			select = ( (ExistsExpression) expr ).getSubquery();
		if ( null == select )
			return;
		try
		{
			// Each subquery gets its own visitor; any failure ends the visit with the subquery
			// unchanged.
			select.accept( new JoinEliminator( session ) );
		}
		catch ( Exception e )
		{
			// ignore, quit anyway
		}

	}
	
	final class ColumnFilter<T extends Column> implements ColumnRanker<T>
	{
		private final ArrayList<ColumnInfo2> ci;

		public ColumnFilter( ArrayList<ColumnInfo2> pCi )
		{
			ci = pCi;
		}

		@Override
		public int rank( T col )
		{
			// Only a ColumnRef whose name matches a listed key column ranks 0; everything else
			// ranks -1.
			if( !( col instanceof ColumnRef) )
				return -1;
			ColumnInfo2 ri = findByName( col.getColumnName() );
			if ( null == ri )
			{
				return -1;
			}
			if ( ri.isKeyColumn() )
				return 0;
			return -1;
		}
		private ColumnInfo2 findByName(String s)
		{
			// The first entry whose name matches by StringUtils.sameName wins.
			for (int i = 0; i < ci.size(); i++ )
			{
				ColumnInfo2 gci = ci.get( i );
				if ( StringUtils.sameName( s, gci.getName() ) )
				{
					return gci;
				}
			}
			return null;

		}
	} // nested class
}
