package DortaVio;

/**
 * Turns a reference to a computed column into a subquery selecting it from
 * its table, once per column.
 */
public final class SubqueryRewriter {

	private SubqueryRewriter() {
	}

	public static AbstractSignatureNode rewrite(AbstractSignatureNode column, AbstractSignatureNode parent,
			SubqueryCache cache) {
		String name = column instanceof Column ? ((Column) column).getColumnName() : String.valueOf(column);
		AbstractSignatureNode subquery = cache.get(name);
		if (subquery == null) {
			subquery = new SelectBuilder().select(column).from(new TableRef2(cache.getTable().getName())).build();
			cache.put(name, subquery);
		}
		return (AbstractSignatureNode) subquery.clone();
	}
}
