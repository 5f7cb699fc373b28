package DortaVio;

/// <summary>
/// This function returns the number of characters in the specified string.
/// </summary>
/// <param name="stringExpression">The string expression.</param>
/// <returns>the number of characters in the specified string</returns>
public class LengthFunction2 extends DateFunctionBase implements Formatter{
		 
	/**
	 * A single static formatter is shared by all instances.
	 */
	private static final GetLengthFormatter formatter = new GetLengthFormatter();
	 
	@Override
	public String getDescriptorXml() {
		return "<rsb:info title='LEN(string_expression)' "
				 + "desc='Returns the number of characters of the specified string expression.'" +
				"><ns prefix=SqlString         " +
		         "name=http://www.vendor.example/formatters/string /><input name='string_expression' "
		         + "desc='The string expression.' req='true'/><output desc='The number "
		         + "of characters of the specified string expression.' " 
		         + "xs:type='int'/></rsb:info>";
	}
	
	@Override
	public String evaluate(String[] args) throws SqlException {
		
		// Exactly one argument is accepted; zero, or two or more, raise an error rather than being
		// ignored.
		if(args.length != 1)
			throw FunctionException.create(StringUtils.nameOf(this), "You must set one parameter."
					, new Object[0]);
		
		// The count is delegated to the formatter, called with no extra format arguments.
		return formatter.format(args[0], new String[0]);
	}
}
