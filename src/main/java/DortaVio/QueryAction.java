/*
 * Callback run against a ResultVisitor2 and a parameter, returning a result.
 */
package DortaVio;

public interface QueryAction<R, P>
{
	R execute(ResultVisitor2<P> visitor, P p) throws Exception;
}
