package DortaVio;

/** SHA256 variant of AbstractHmac. */
public class HmacEngine2 extends AbstractHmac
{
	/** Creates an instance without a key.
	 * @throws PaddingException */
	public HmacEngine2() throws PaddingException
	{
		this( null );
	}

	/** Creates an instance with the specified key.
	 * @param key the key
	 * @throws PaddingException */
	public HmacEngine2( byte[] key ) throws PaddingException
	{
		super( "SHA256", key );
	}
}
