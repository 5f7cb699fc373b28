/*
 * Parses a statement by skipping one token, expecting QUERY, and keeping the value of the
 * following token as the query text. process does nothing, and clone copies the text through
 * copyFrom.
 */
package DortaVio;

public class QueryOperation extends JoinVisitable
{
    private String query;

    public QueryOperation(DialectSupport support)
    {
        super(support);
    }

    public String getQuery()
    {
        return query;
    }

    @Override
    public void process(QueryProcessor queryProcessor) throws Exception
    {
        // Does nothing.
    }

    public QueryOperation(
            TokenStream s,
            DialectSupport support) throws Exception
    {
        super(support);

        // The first token is consumed without being checked.
        s.next();

        s.expect("QUERY");

        query = s.next().value;
    }

    @Override
    public Object clone()
    {
        // Built with a null support, then copyFrom fills the fields from this object.
        QueryOperation q = new QueryOperation(null);
        q.copyFrom(this);
        return q;
    }

    @Override
    protected void copyFrom(JoinVisitable target)
    {
        super.copyFrom(target);

        query = ((QueryOperation)target).query;
    }
}
