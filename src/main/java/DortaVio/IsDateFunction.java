/*
 * Implements ISDATE: the first argument is tried as a date, parsed with the optional second
 * argument as its format, and the result is "1" on success or "0" otherwise.
 */
package DortaVio;

/**
 * ISDATE function: returns 1 if the value parses as a date, otherwise 0.
 */
public class IsDateFunction extends DateFunctionBase implements Formatter{

  @Override
  public String getInfoXml() {
    return "<rsb:info title='ISDATE(date, [date_format])' desc='Returns 1 if the value is a valid date, time, or datetime value; otherwise, 0.'><ns prefix=SqlDate         name=http://www.formatters.example/formatters/string /><input name='date' desc='The datetime string.' req='true'/><input name='date_format' desc='The optional datetime format.' /><output desc='Returns 1 if the value is a valid date. Otherwise, 0.' xs:type='int'/></rsb:info>";
  }

  @Override
  public String compute(String[] values)
  	throws SqlException {
  	
  	// One or two arguments are accepted; none or more than two throw.
  	if (values.length < 1)
      throw FunctionException.error(StringUtils.functionName(this), "At least one parameter is required.", new Object[0]);
    
    if (values.length > 2)
      throw FunctionException.error(StringUtils.functionName(this), "You must set two parameters.", new Object[0]);
      
    String date_value = values[0];
    String date_format = "";
    if (values.length > 1)
      date_format = values[1];
    
    String retval = "0";
    
    // A null or empty date gives "0" without parsing.
    if (date_value == null || date_value.length() == 0)
      return retval;
    
    try
  	{
  		// A missing or empty format uses the default parse. Any exception from either parse gives
  		// "0" rather than an error.
  		if(date_format == null || date_format.length() == 0) {
  			LobValue.parseDate(date_value);
  		} else {
  			LobValue.parseDate(date_value, date_format);
  		}
  		retval = "1";
  	}
  	catch(Exception e)
  	{
  		retval = "0";
  	}
    
    return retval;
  }
  
}
