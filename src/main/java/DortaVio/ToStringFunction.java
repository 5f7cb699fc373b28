package DortaVio;

public class ToStringFunction extends DateFunctionBase implements Formatter 
{
	
	@Override
	public String getInfo ()
	{
		return "<rsb:info title='TOSTRING(string_value1)' desc='Converts the value of this instance to its equivalent string representation.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='string_value1' desc='The string to be converted.' req=true/><output desc='The string value.' /></rsb:info>";
	}
	
	@Override
	public String format (String values[]) throws SqlException
	{
		
		if (values != null && values.length > 0)
		{
			return values[0];
		}
		
		return "";
	}

}
