package DortaVio;

/**
 * Reference point of a seek: the start, the current position or the end of a stream.
 */
public enum SeekOrigin
{
	BEGIN,
	CURRENT,
	END
}
