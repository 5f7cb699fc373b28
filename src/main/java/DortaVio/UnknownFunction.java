package DortaVio;

import java.sql.Types;

/**
 * What a function registry gives for a name it does not know: the data
 * source cannot be asked to run it.
 */
public class UnknownFunction extends FunctionDefinition {

	public UnknownFunction(String name) {
		super(name, Types.VARCHAR, 0, Integer.MAX_VALUE, false);
	}
}
