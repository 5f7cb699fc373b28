/*
 * ISNULL formatter. With exactly two arguments it returns the first unless that is null or empty,
 * and otherwise the second; getInfo returns the descriptor markup.
 */
package DortaVio;

public class IsNullFunction extends DateFunctionBase implements Formatter
{
	@Override
	public String getInfo()
	{
		return "<rsb:info"
		 + " title='ISNULL ( check_expression , replacement_value )'"
		 + " desc='Replaces null with the specified replacement value.'>"
		 + "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
		 + "<input name='check_expression' desc='The expression to be checked for null.' required='true' />"
		 + "<input name='replacement_value' desc='The expression to be returned if check_expression is null.' required='true' />"
		 + "<output desc='Returns the value of check_expression if it is not null; otherwise, replacement_value is returned.'/>"
		 + "</rsb:info>";
	}

	@Override
	public String format(String[] a_args) throws SqlException
	{
		// Any other argument count throws, including one or three.
		if (a_args.length != 2) {
			throw FunctionException.create("isnull", "Two parameters are required.", new Object[0]);
		}

		// An empty string counts as null: ("", "x") gives "x", ("a", "x") gives "a", and (null,
		// null) gives null.
		return a_args[0] != null && a_args[0].length() > 0 ? a_args[0] : a_args[1];
	}
}
