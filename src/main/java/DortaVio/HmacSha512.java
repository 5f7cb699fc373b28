package DortaVio;

/** SHA512 variant of AbstractHmac. */
public class HmacSha512 extends AbstractHmac
{
	/** Creates an instance without a key.
	 * @throws PaddingException */
	public HmacSha512() throws PaddingException
	{
		this( null );
	}

	/** Creates an instance with the specified key.
	 * @param key the key
	 * @throws PaddingException */
	public HmacSha512( byte[] key ) throws PaddingException
	{
		super( "SHA512", key );
	}
}
