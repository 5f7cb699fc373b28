package DortaVio;

/** SHA1 variant of AbstractHmac. */
public class HmacSha1 extends AbstractHmac
{
	/** Creates an instance without a key.
	 * @throws PaddingException */
	public HmacSha1() throws PaddingException
	{
		this( null );
	}

	/** Creates an instance with the specified key.
	 * @param key the key
	 * @throws PaddingException */
	public HmacSha1( byte[] key ) throws PaddingException
	{
		super( "SHA1", key );
	}
}
