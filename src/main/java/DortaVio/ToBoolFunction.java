/*
 * Formats a value as one of two strings chosen by its boolean reading. The format defaults to
 * false,true; part 0 is returned for false and part 1 for true, both trimmed, so true with "no,
 * yes" gives yes. Extra parts are ignored. Fewer than two parts, like any failure, ends in a
 * SqlException.
 */
package DortaVio;

public class ToBoolFunction extends BaseFormatter
	implements Formatter
{

	@Override
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | tobool([outputformat])]' desc='Returns the boolean as a string specified by the parameter outputformat.'><input name='outputformat' desc='The output format specifier. <false value>,<true value> . e.g. yes,no<output desc='The boolean value of the attribute formatted as specified.'/></rsb:info>";
	}

	@Override
	public String format(String value, String args[])
		throws SqlException
	{
		try
		{
			String outputFormat = "false,true";
			if(args != null)
				if(args.length > 0)
					outputFormat = args[0];
				else
					outputFormat = "false,true";
			boolean boolval = StringUtils.parseBoolean(value, false);
			String outputArr[] = outputFormat.split(",");
			if(outputArr.length < 2)
				throw new SqlException(StringUtils.sourceName(this), "The outputformat argument of tobool must be a comma separated string of <false value>,<true value>");
			else
				return boolval ? outputArr[1].trim() : outputArr[0].trim();
		}
		catch(Exception e)
		{
			throw new SqlException(StringUtils.sourceName(this), StringUtils.errorMessage(e));
		}
	}
}
