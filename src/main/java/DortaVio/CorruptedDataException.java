package DortaVio;

import java.io.IOException;

/**
 * Signals that compressed (LZMA) data is corrupt.
 */
public class CorruptedDataException extends IOException
{
	public CorruptedDataException()
	{
		super("Compressed data is corrupt");
	}
}
