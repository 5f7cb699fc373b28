/*
 * Filter step that walks a select tree, descending both sides of compound selects. For each
 * collection query with a WHERE and no joins, it moves the WHERE into the query's filter. Column
 * references that name a select-list alias are rewritten to the aliased column. Any exception,
 * including a statement that is not a SelectNode, is traced at level 2 and swallowed, and the
 * statement still goes on to the next filter when one is set.
 */
package DortaVio;

final class CollectionResolver extends BaseFilter
{
	public CollectionResolver(BaseFilter bf)
	{
		super(bf);
	}

	@Override
	public ParsedStatement filter(ParsedStatement parsedStatement)
	{
		try
		{
			SelectNode statement = (SelectNode) parsedStatement.getSelect();

			resolveSubsets(statement);
		}
		catch (Exception e)
		{
			if (tracer != null)
			{
				tracer.trace(2, name, StringUtils.describe(e));
			}
		}

		if (next != null)
		{
			return next.filter(parsedStatement);
		}
		else
		{
			return parsedStatement;
		}
	}

	private void resolveSubsets(SelectNode select) throws Exception
	{
		if (select instanceof CompoundSelect)
		{
			CompoundSelect chain = (CompoundSelect) select;
			resolveSubsets((SelectNode) chain.getLeft());
			resolveSubsets((SelectNode) chain.getRight());
		}

		if (select instanceof CollectionQuery)
		{
			CollectionQuery cs = (CollectionQuery) select;
			if (cs.getWhere() != null && cs.getJoins().size() == 0)
			{
				Expression where = cs.getWhere();

				// The existing filter and the rewritten WHERE are combined, then WHERE is cleared
				// so the condition is not applied twice; with select item price AS p, WHERE p > 5
				// ends up as a filter on price > 5.
				cs.setFilter((Expression) ExpressionUtil.combine(cs.getFilter(), ExpressionUtil.transform(where, null, new ReplaceMatcher(cs.getSelectColumns()))));
				cs.setWhere((Expression) null);
			}				
		}
	}

	/**
	 * Matches a ColumnRef whose name equals, by StringUtils.sameName, the alias of any select
	 * column; replace returns the first such column, rebuilt with a null alias when needsAlias is
	 * true.
	 */
	class ReplaceMatcher implements NodeMatcher
	{
		private ColumnList<ColumnRef> candidates;

		public ReplaceMatcher(ColumnList<ColumnRef> candidates)
		{
			this.candidates = candidates;
		}

		@Override
		public boolean matches(Node a, Node b)
		{
			if (a instanceof ColumnRef)
			{
				ColumnRef column = (ColumnRef) a;
				for (int i = 0; i < candidates.size(); i++)
				{
					if (StringUtils.sameName(column.getName(), candidates.get(i).getAlias()))
					{
						return true;
					}
				}					
			}
			return false;
		}

		@Override
		public Node replace(Node a, Node b)
		{
			ColumnRef column = (ColumnRef) a;
			ColumnRef candidate = null;
			for (int i = 0; i < candidates.size(); i++)
			{
				if (StringUtils.sameName(column.getName(), candidates.get(i).getAlias()))
				{
					candidate = candidates.get(i);
					break;
				}
			}

			if (candidate == null)
			{
				return a;
			}
			else if (candidate.needsAlias())
			{
				return new ColumnBuilder().setAlias((String) null).setColumn(candidate).build();
			}
			else
			{
				return candidate;
			}
		}
	}
}
