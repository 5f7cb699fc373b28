package DortaVio;

/**
 * A piece of code that a code builder writes as it is (not quoted as a string).
 */
public class RawCode
{
	public final String text;

	public RawCode(String text)
	{
		this.text = text;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
