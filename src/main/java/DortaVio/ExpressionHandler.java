package DortaVio;

/**
 * Turns select items of one kind into the expressions that compute them.
 */
public interface ExpressionHandler {

	boolean matches(Column node);

	AbstractSignatureNode buildExpression(Column node) throws Exception;
}
