package DortaVio;

public abstract class AbstractValueFactory extends AbstractCryptoProvider
{
	public abstract DsaKeyData2 create( boolean generate ) throws DigestException2;
}
