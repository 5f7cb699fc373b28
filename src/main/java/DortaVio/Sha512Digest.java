/*
 * HMAC engine fixed to SHA512; the no-argument constructor passes a null state.
 */
package DortaVio;

public class Sha512Digest extends HmacEngine
{

  public Sha512Digest() throws CryptoException3
  {
    this( null ); 
  }

  public Sha512Digest( byte[] state )
    throws CryptoException3
  {
    super( "SHA512", state );
  }

}
