package DortaVio;

/**
 * A select item that stands for an expression under an alias.
 */
public class PlaceholderNode extends SqlParameter {

	public PlaceholderNode(String alias, AbstractSignatureNode expression) {
		super(alias, expression);
	}

	/** The expression. */
	public AbstractSignatureNode getTarget() {
		return getExpression();
	}

	@Override
	public Object clone() {
		return new PlaceholderNode(hasAlias() ? getAlias() : null, (AbstractSignatureNode) getExpression().clone());
	}
}
