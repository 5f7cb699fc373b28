/*
 * SQL CHAR function that turns one numeric argument into a one-character string, or returns null
 * for a null or out-of-range code.
 */
package DortaVio;

import java.sql.Types;

public class CharFunction2 extends AbstractFunction
{
	public CharFunction2() {
		super("CHAR", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(FunctionContext a_context, Object[] a_args) throws Exception
	{
		checkArguments(a_args);

		if (isNull(a_args[0])) {
			return null;
		}

		int code = Converter.toInt(a_args[0], -1);

		// Only single-byte character codes are accepted.
		if (code < 0 || code > 255) {
			return null;
		}

		// For example, 65 gives "A".
		return "" + (char)code;
	}
}
