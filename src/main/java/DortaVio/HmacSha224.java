package DortaVio;

/** SHA224 variant of AbstractHmac. */
public class HmacSha224 extends AbstractHmac
{
	/** Creates an instance without a key.
	 * @throws PaddingException */
	public HmacSha224() throws PaddingException
	{
		this( null );
	}

	/** Creates an instance with the specified key.
	 * @param key the key
	 * @throws PaddingException */
	public HmacSha224( byte[] key ) throws PaddingException
	{
		super( "SHA224", key );
	}
}
