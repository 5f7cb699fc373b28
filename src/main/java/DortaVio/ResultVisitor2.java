/*
 * Visitor over query actions with parameter type P that can also copy itself.
 */
package DortaVio;

public interface ResultVisitor2<P>
{
	public <R> void visit(QueryAction<R, P> a_action) throws Exception;
	public ResultVisitor2<P> copy();
}
