/*
 * Subclasses implement create, which returns DsaKeyData for a boolean flag or throws
 * DigestException2.
 */
package DortaVio;

public abstract class AbstractValueFactory extends AbstractCryptoProvider
{
	public abstract DsaKeyData create( boolean generate ) throws DigestException2;
}
