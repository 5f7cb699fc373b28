/*
 * Implements DATETIME2FROMPARTS. getInfo returns the descriptor markup that lists eight integer
 * inputs. evaluate parses each input in order, builds the date and time through ClockProvider,
 * formats it as yyyy-MM-dd HH:mm:ss and appends fraction digits whose count is set by the
 * precision.
 */
package DortaVio;

public class DateTime2FromPartsFunction extends DateFunctionBase implements Formatter {
	@Override
	public String getInfo() {
		return "<rsb:info title='DATETIME2FROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' " +
			"desc='Returns the datetime value for the specified year, month, and day.'>" +
			"<ns prefix=SqlDate         name=http://www.provider.example/formatters/string />" +
			"<input name='year' desc='The integer expression specifying the year.' req=true/>" +
			"<input name='month' desc='The integer expression specifying the month.' req=true/>" +
			"<input name='day' desc='The integer expression specifying the day.' req=true/>" +
			"<input name='hour' desc='The integer expression specifying the hour.' req=true/>" +
			"<input name='minute' desc='The integer expression specifying the minute.' req=true/>" +
			"<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>" +
			"<input name='fractions' desc='The integer expression specifying the fractions of the second.' req=true/>" +
			"<input name='precision' desc='The integer expression specifying the precision of the fraction.' req=true/>" +
			"<output desc='The datetime value for the specified date and time and with the specified precision.' xs:type='datetime'/>" + 
			"</rsb:info>";
	}
	
	@Override
	public String evaluate(String[] inputs) throws SqlException {
		// Exactly eight inputs are required, and the count is checked before any index is read.
		if (inputs.length != 8)
			throw FunctionException.create(StringUtils.nameOf(this), "Eight parameters are required.", new Object[0]);
		
		int year;
		try {
			// Each part is parsed separately so that the error names the failing part; any
			// exception, including a NumberFormatException, becomes a FunctionException.
			year = Integer.parseInt(inputs[0]);
		}
		catch (Exception ex) {
			throw FunctionException.create(StringUtils.nameOf(this), "Year is not a valid value.", new Object[0]);
		}

		int month;
		try {
			month = Integer.parseInt(inputs[1]);
		}
		catch (Exception ex) {
			throw FunctionException.create(StringUtils.nameOf(this), "Month is not a valid value.", new Object[0]);
		}
		int day;
		try {
			day = Integer.parseInt(inputs[2]);
		}
		catch (Exception ex) {
			throw FunctionException.create(StringUtils.nameOf(this), "Day is not a valid value.", new Object[0]);
		}

		int hr;
		try {
			hr = Integer.parseInt(inputs[3]);
		}
		catch (Exception ex) {
			throw FunctionException.create(StringUtils.nameOf(this), "Hour is not a valid value.", new Object[0]);
		}

		int min;
		try {
			min = Integer.parseInt(inputs[4]);
		}
		catch (Exception ex) {
			throw FunctionException.create(StringUtils.nameOf(this), "Minutes is not a valid value.", new Object[0]);
		}

		int sec;
		try {
			sec = Integer.parseInt(inputs[5]);
		}
		catch (Exception ex) {
			throw FunctionException.create(StringUtils.nameOf(this), "Seconds is not a valid value.", new Object[0]);
		}

		int fraction;
		try {
			fraction = Integer.parseInt(inputs[6]);
		}
		catch (Exception ex) {
			throw FunctionException.create(StringUtils.nameOf(this), "Fraction is not valid.", new Object[0]);
		}
		
		int precision;
		try {
			precision = Integer.parseInt(inputs[7]);
		}
		catch (Exception ex) {
			throw FunctionException.create(StringUtils.nameOf(this), "Precision parameter is not valid.", new Object[0]);
		}

		// Fraction and precision are not passed to the clock; they are appended to the formatted
		// text below.
		ClockProvider clock = new ClockProvider(year, month, day, hr, min, sec);
		
		String value = clock.format("yyyy-MM-dd HH:mm:ss");
		
		// The fraction as plain decimal digits, such as 5 giving "5".
		String fractionStr = "" + fraction;
		
		// A precision longer than the digits left-pads with zeros: fraction 5 with precision 3
		// gives 005.
		if (precision > fractionStr.length()) {
			for (int i = precision - fractionStr.length(); i > 0; i--)
				fractionStr = "0" + fractionStr;
		} else if (precision <= 0) {
			fractionStr = "";
		}
		else {
			// Otherwise the leading precision digits are kept: fraction 12345 with precision 3
			// gives 123, and equal lengths keep every digit.
			fractionStr = fractionStr.substring(0, precision);
		}

		// The dot is added only when digits remain, so a time ending in :05 with fraction 5 and
		// precision 3 ends in :05.005.
		if (fractionStr.length() > 0) {
			value += "." + fractionStr;
		}
		
		return value;
	}
}
