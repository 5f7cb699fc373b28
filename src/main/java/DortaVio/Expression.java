package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition or other computed expression of a statement (comparisons, AND/OR, NOT, EXISTS,
 * sub-queries). An expression is constant when it can be evaluated without a row; its value is
 * then given by {@link #getRange()}.
 */
public abstract class Expression extends AbstractSignatureNode {

	/** Whether this expression negates another one. */
	public boolean isNegation() {
		return false;
	}

	/** Whether this expression is a literal. */
	public boolean isLiteral() {
		return false;
	}

	/** Whether the expression is known to hold without a row. */
	public boolean isTrue() {
		return false;
	}

	/** Whether the expression can be evaluated without a row. */
	public boolean isConstant() {
		return isTrue();
	}

	/** The value of a constant expression; empty when it is not constant. */
	public Range negate() {
		return Range.empty();
	}

	/** The value of the expression when it is constant. */
	public Range getRange() {
		return negate();
	}

	@Override
	public boolean isEmptyNode() {
		return isConstant();
	}

	@Override
	public Range getOwner() {
		return getRange();
	}

	/** The operands of the expression. */
	public List<AbstractSignatureNode> children() {
		return new ArrayList<AbstractSignatureNode>();
	}

	/** Expressions take their operands when they are built. */
	@Override
	protected void attachChild(AbstractSignatureNode node) {
		throw new IllegalStateException("The operands of " + getClass().getSimpleName() + " are fixed");
	}

	/** Clears what was computed for the last row, in this expression and its operands. */
	public void reset() throws Exception {
		for (AbstractSignatureNode child : children()) {
			if (child instanceof Expression) {
				((Expression) child).reset();
			}
		}
	}

	/** Binds the operands to the sources of the rows they are evaluated against. */
	public void bind(BindingContext context) throws Exception {
		for (AbstractSignatureNode child : children()) {
			if (child instanceof Expression) {
				((Expression) child).bind(context);
			}
		}
	}

	/** Passes this expression to the visitor. */
	public void accept(NodeVisitor visitor) throws Exception {
		visitor.visitExpression(this);
	}

	@Override
	public abstract Object clone();
}
