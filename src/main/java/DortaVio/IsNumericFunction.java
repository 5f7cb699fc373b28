/*
 * Formatter returning ifnum (default "true") when the value is non-empty and every character is a
 * digit, otherwise ifnotnum (default "false"). Character.isDigit also accepts non-ASCII Unicode
 * digits. A sign or decimal point, as in "-5" or "1.5", makes the value non-numeric.
 */
package DortaVio;

/**
 * Formatter that checks whether a value consists only of digits.
 */
public class IsNumericFunction extends BaseFormatter implements Formatter {

	public IsNumericFunction() {
	}

	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([ifnum][, ifnotnum])]' desc='Returns true (or ifnum) if all characters in the attribute value are digits and there is at least one character, false (or ifnotnum) otherwise.'>" +
				"<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
				"<input name='ifnum' desc='The optional value returned if the attribute value is numeric.' default= 'true' />" +
				"<input name='ifnotnum' desc='The optional value returned if the attribute value is not numeric.' default= 'false' />" +
				"<output desc='The string true/false or ifnum/ifnotnum as described.'/>" +
				"</rsb:info>";
	}

	@Override
	public String format(String value, String[] args) throws SqlException {
		String ifnum = "true",
			   ifnotnum = "false";
		if (args != null && args.length > 0)
			ifnum = args[0];
		if (args != null && args.length > 1)
			ifnotnum = args[1];
		if (StringUtils.isNullOrEmpty(value))
			return ifnotnum;

		for (int i = 0; i < value.length(); i++) {
			if (!Character.isDigit(value.charAt(i)))
				return ifnotnum;
		}

		return ifnum;
	}

}
