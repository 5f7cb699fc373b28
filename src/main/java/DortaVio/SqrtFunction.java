/*
 * Function that parses its first argument as a double and returns its square root as a string; any
 * extra arguments are ignored.
 */
package DortaVio;

/**
 * Returns the square root of a float expression.
 */
public class SqrtFunction extends DateFunctionBase implements Formatter {
	@Override
	public String getInfo() {
		return "<rsb:info title='SQRT ( float_expression )' "
				+ "desc='Returns the square root of the specified float value.'>"
				+ "<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />"
				+ "<input name='float_expression' desc='The expression of type float.' required='true' />"
				+ "<output desc='The square root of the specified float expression.' xs:type='double'/>"
				+ "</rsb:info>";
	}

	@Override
	public String evaluate(String[] params) throws SqlException {
		if (params.length < 1) {
			throw FunctionException.create("SQRT", "You must set one parameter.", new Object[0]);
		}

		double[] d = new double[1];
		if (!NumberParser.tryParseDouble(params[0], d)) {
			NumberParser.invalidNumber("SQRT", params[0]);
		}
		
		// Concatenation gives Java's double text: "16" yields "4.0", and a negative input yields
		// "NaN" because Math.sqrt returns NaN for it.
		return Math.sqrt(d[0]) + "";

	}
}
