package DortaVio;

/**
 * Returns the Unicode character with the specified integer code as
 * defined by the Unicode standard.
 *
 */

public class CharFunction extends DateFunctionBase implements Formatter {
	/**
	 * Get the meta data about this formatter.
	 *
	 * @return a meta data string.
	 */
	@Override
	public String getInfo() {
		return "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the specified integer code as defined by the Unicode standard.'><ns prefix=SqlString         name=http://www.formatters.example/formatters/string /><input name='integer_expression' desc='The integer from 0 through 255. ' req=true/><output desc='The Unicode character corresponding to the specified integer code.'/></rsb:info>";
	}

	/**
	 * Retrieve the output from this formatter.
	 *
	 * @param parameters the input values.
	 * @return the output.
	 */
	@Override
	public String format(String[] parameters) throws SqlException {
		if (parameters.length != 1)
			throw FunctionException.create(StringUtils.getClassName(this), "You must set one parameter.", new Object[0]);

		if (parameters[0] == null)
			return "\u0000";

		int charValue = -1;
		try {
			charValue = Integer.parseInt(parameters[0]);
		} catch (Exception ex) {
		}

		if (charValue < 0 || charValue > 65535)
			return null;

		return (char) charValue + "";
	}
}
