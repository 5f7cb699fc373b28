package DortaVio;

/** RIPEMD160 variant of AbstractHmac. */
public class HmacRipemd160 extends AbstractHmac
{
	/** Creates an instance without a key.
	 * @throws PaddingException */
	public HmacRipemd160() throws PaddingException
	{
		this( null );
	}

	/** Creates an instance with the specified key.
	 * @param key the key
	 * @throws PaddingException */
	public HmacRipemd160( byte[] key ) throws PaddingException
	{
		super( "RIPEMD160", key );
	}
}
