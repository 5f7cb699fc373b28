package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values in parentheses, as the right side of IN.
 */
public class ArrayLiteral extends AbstractSignatureNode {

	private final AbstractSignatureNode[] values;

	public ArrayLiteral(AbstractSignatureNode[] values) {
		this.values = values == null ? new AbstractSignatureNode[0] : values;
	}

	public AbstractSignatureNode[] getValues() {
		return values;
	}

	/** The list is constant when all its values are. */
	@Override
	public boolean isEmptyNode() {
		for (AbstractSignatureNode v : values) {
			if (!v.isEmptyNode())
				return false;
		}
		return true;
	}

	/** The range of the first value (a list has no single value of its own). */
	@Override
	public Range getOwner() {
		return values.length == 0 ? new Range(DataType.NULL, null) : values[0].getOwner();
	}

	@Override
	public Object clone() {
		AbstractSignatureNode[] copy = new AbstractSignatureNode[values.length];
		for (int i = 0; i < values.length; i++)
			copy[i] = (AbstractSignatureNode) values[i].clone();
		return new ArrayLiteral(copy);
	}

	@Override
	protected void attachChild(AbstractSignatureNode node) {
		throw new IllegalStateException("The values of a list are fixed");
	}

	@Override
	public String toString() {
		List<String> parts = new ArrayList<String>();
		for (AbstractSignatureNode v : values)
			parts.add(String.valueOf(v));
		return "(" + String.join(", ", parts) + ")";
	}
}
