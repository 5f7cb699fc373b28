/*
 * Implements the SQL COT function: evaluate parses the first argument as a number and returns its
 * cosine over its sine as text.
 */
package DortaVio;

public class CotFunction extends DateFunctionBase implements Formatter {
	
	@Override
	public String getDescription() {
		return "<rsb:info title='COT ( float_expression )' desc='Returns the trigonometric cotangent of the angle in radians specified by float_expression.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='float_expression' desc='The float expression of the angle in radians.' required='true' /><output desc='Returns the trigonometric cotangent of the angle in radians.' xs:type='double'/></rsb:info>";
	}
	
	@Override
	public String evaluate(String[] args)
			throws SqlException {
		
		// Arguments after the first are ignored.
		if (args.length < 1){
			throw FunctionException.create("COT", "You must set one parameter.", new Object[0]);
		}
		
		
		double [] value = new double[1];
		if (!NumberParser.tryParse(args[0], value)){
			NumberParser.throwInvalidValue("COT", args[0]);
		}
		
		// Double division does not throw, so an angle of 0 gives 1 / 0.0 and the text Infinity.
		return "" + Math.cos(value[0] )/ Math.sin(value[0]) ;
	}
}
