package DortaVio;

import java.util.List;

/**
 * A function call in a select list or an expression.
 */
public interface FunctionColumn {

	String getName();

	List<AbstractSignatureNode> getArguments();
}
