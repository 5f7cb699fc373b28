package DortaVio;

/**
 * A writer of text that is told the character set of the bytes its text was decoded from.
 */
public interface CharsetWriter
{
	void setCharset(String charset);
}
