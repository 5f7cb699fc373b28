/*
 * Builds a random string whose character kind depends on position: even positions get a digit, and
 * odd positions get an uppercase letter when also divisible by 3, otherwise a lowercase letter.
 * For 8 characters the pattern is digit, lower, digit, upper, digit, lower, digit, lower.
 */
package DortaVio;

import java.util.Random;

public class RandomTextFunction extends BaseFormatter implements Formatter 
{
	/**
	 * One generator is shared by all calls and instances.
	 */
	private static final Random RANDOM = new Random();

	@Override
	public String getInfo() 
	{
		return "<rsb:info title='[ rss:attr | randomtext([integer_count])]' desc='Returns random text for the specified amount of characters.'>" +
		       "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
		       "<input name='count' desc='The optional number of characters to return. The default is 8.' default='8'/>" +
		       "<output desc='The random text.'/>" +
		       "</rsb:info>";
	}
	
	@Override
	public String format(String tableName, String[] parameters) throws SqlException 
	{
		// The count is read only when exactly one parameter is given. A parse exception is
		// swallowed, keeping 8, and a count of 0 or less gives an empty string.
		int count = 8;
		if (parameters.length == 1) 
		{
			try {
				count = StringUtils.toInt(parameters[0], 8);
			} catch (Exception e) {
				// ignore
			}
		}
		
		String result = "";
		for (int i = 0; i < count; i ++)
		{
			if (i % 2 == 0)
			{
				result += (char)('0' + RANDOM.nextInt(10));
			}
			else
			{
				if (i % 3 == 0)
				{
					result += (char)('A' + RANDOM.nextInt(26));
				} 
				else
				{
					result += (char)('a' + RANDOM.nextInt(26));
				}
			}
		}
		
		return result;
	}

}
