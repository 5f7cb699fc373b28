/*
 * Represents logical NOT over a single operand node. reset, bind and clone reach the operand only
 * when it is an Expression. negate folds to a constant when the operand is an empty node whose
 * owner range is BOOLEAN.
 */
package DortaVio;

public final class NegatedBooleanExpression extends Expression {
    private final AbstractSignatureNode inner;

    public NegatedBooleanExpression(AbstractSignatureNode inner2) {
        this.inner = inner2;
    }

    @Override
    public boolean isNegation() {
        return true;
    }

    @Override
    public void reset() throws Exception {
        if (this.inner instanceof Expression) {
            ((Expression) this.inner).reset();
        }
    }

    @Override
    public boolean isTrue() {
        // True exactly when the operand is an empty node, the same condition under which negate
        // tries to fold.
        return this.inner.isEmptyNode();
    }

    @Override
    public Range negate() {
        if (this.inner.isEmptyNode()) {
            Range res = this.inner.getOwner();
            if (DataType.BOOLEAN == res.getType()) {
                boolean scalar = false;
                try {
                    // If the conversion fails, scalar stays false, so the result is TRUE.
                    scalar = res.toBoolean(false);
                } catch (Exception e) {
                }
                if (scalar) {
                    return new Range(DataType.BOOLEAN, "FALSE");
                }
                return new Range(DataType.BOOLEAN, "TRUE");
            }
        }
        // Any other operand gives an empty range rather than a value.
        return Range.empty();
    }

    @Override
    public void bind(BindingContext context) throws Exception {
        if (this.inner instanceof Expression) {
            ((Expression) this.inner).bind(context);
        }
    }

    public AbstractSignatureNode getInner() {
        return this.inner;
    }

    /** The negated operand (see {@link #getInner()}). */
    public AbstractSignatureNode getOperand() {
        return getInner();
    }

    @Override
    public Object clone() {
        AbstractSignatureNode right = getInner();
        // Expression operands are deep-copied; any other node is shared by reference between the
        // copy and this instance.
        if (right instanceof Expression) {
            right = (AbstractSignatureNode) ((Expression) right).clone();
        }
        return new NegatedBooleanExpression(right);
    }
}
