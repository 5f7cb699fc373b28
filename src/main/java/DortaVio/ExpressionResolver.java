/*
 * Declares a single operation that maps a signature node to a Range, or fails with SqlException.
 */
package DortaVio;

public interface ExpressionResolver {
    public Range resolve(AbstractSignatureNode e) throws SqlException;
}
