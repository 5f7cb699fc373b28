package DortaVio;

/**
 * The find formatter (RSSBUS.FORMATTERS.FIND): the position (0-based) of a substring in the
 * attribute value, searching from an optional start position; -1 when it is not found.
 */
public class WindowFrame extends BaseFormatter
{
	@Override
	public String getInfo()
	{
		return "<rsb:info title='[rss:attr | find(substring[, startindex])]' desc='Returns the position of the first occurrence of the substring in the attribute value, or -1 if it is not found.'><input name='substring' desc='The string to find.' required='true' /><input name='startindex' desc='The position the search starts at.' default='0' /><output desc='The position of the substring, or -1.'/></rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws SqlException
	{
		if (params.length < 1 || params[0] == null)
			throw new SqlException("FIND", "You must set one parameter.");
		int start = 0;
		if (params.length > 1 && !StringUtils.isNullOrEmpty(params[1]))
		{
			try
			{
				start = Integer.parseInt(params[1].trim());
			}
			catch (NumberFormatException e)
			{
				throw new SqlException("FIND", "The start index must be a number: " + params[1] + ".");
			}
		}
		if (value == null)
			return null;
		return String.valueOf(value.indexOf(params[0], Math.max(0, start)));
	}
}
