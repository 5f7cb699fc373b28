package DortaVio;

import java.util.ArrayList;

/**
 * The expressions of a statement in their order, as the WITH options of a REPLICATE statement.
 */
public class ExpressionList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public ExpressionList() {
	}
}
