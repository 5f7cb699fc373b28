package DortaVio;

/** MD5 variant of AbstractHmac. */
public class HmacMd5 extends AbstractHmac
{
	/** Creates an instance without a key.
	 * @throws PaddingException */
	public HmacMd5() throws PaddingException
	{
		this( null );
	}

	/** Creates an instance with the specified key.
	 * @param key the key
	 * @throws PaddingException */
	public HmacMd5( byte[] key ) throws PaddingException
	{
		super( "MD5", key );
	}
}
