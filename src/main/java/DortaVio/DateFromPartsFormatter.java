/*
 * Builds a date value from three integer arguments: describe returns the info markup listing the
 * year, month and day inputs, and evaluate parses each argument in turn and hands the numbers to
 * ClockProvider, whose value string is returned.
 */
package DortaVio;

public class DateFromPartsFormatter extends DateFunctionBase implements
		Formatter {
	@Override
	public String describe() {
		StringBuilder d = new StringBuilder();
		d.append("<rsb:info title='DATEFROMPARTS(integer_year, integer_month, integer_day)' desc='");
		d.append("Returns the datetime value for the specified year, month, and day.'>");
		d.append("<ns prefix=SqlDate         name=http://www.vendor.example/formatters/string />");
		d
				.append("<input name='year' desc='The integer expression specifying the year.' req='true'/>");
		d
				.append("<input name='month' desc='The integer expression specifying the month.' req='true'/>");
		d
				.append("<input name='day' desc='The integer expression specifying the day.' req='true'/>");
		d
				.append("<output desc='The datetime expression for the specified year, month, and day.' xs:type='datetime'/>");
		d.append("</rsb:info>");
		return d.toString();
	}

	@Override
	public String evaluate(String[] args) throws SqlException {

		// validate arguments
		if ((args.length < 1) || (args.length > 3)) {
			throw FunctionException.create(StringUtils.nameOf(this),
					"You must set three parameters.", new Object[0]);
		}

		int year;

		try {
			// Any parse failure, such as "2020.5" or empty text, becomes a function error that
			// names this formatter and the field that failed.
			year = Integer.parseInt(args[0]);
		} catch (Exception e) {
			throw FunctionException.create(StringUtils.nameOf(this),
					"Year is not a valid value.", new Object[0]);
		}

		int month;
		try {
			month = Integer.parseInt(args[1]);
		} catch (Exception e) {
			throw FunctionException.create(StringUtils.nameOf(this),
					"Month is not a valid value.", new Object[0]);
		}

		int day;
		try {
			day = Integer.parseInt(args[2]);
		} catch (Exception e) {
			throw FunctionException.create(StringUtils.nameOf(this),
					"Day is not a valid value.", new Object[0]);
		}

		// No range check happens here, so values like month 13 reach ClockProvider as given.
		ClockProvider prov = new ClockProvider(year, month, day);
		return prov.toValue();
	}
}
