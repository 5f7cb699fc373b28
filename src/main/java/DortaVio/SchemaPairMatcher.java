/*
 * Treats two table references as matching when either is null, or when StringUtils.matches pairs
 * either side's raw name with the other side's table name.
 */
package DortaVio;

final class SchemaPairMatcher implements PairMatcher
{
	@Override
	public boolean matches(TableRef2 left, TableRef2 right)
	{
		if(left == null || right == null)
		{
			return true;
		}
		
		boolean matched = false;
		boolean matchLeft = StringUtils.matches(left.getRawName(), right.getTableName());
		boolean matchRight = StringUtils.matches(right.getRawName(), left.getTableName());
		
		if(matchLeft || matchRight)
		{
			matched = true;
		}

		return matched;
	}
}
