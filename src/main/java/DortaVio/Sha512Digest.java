package DortaVio;

public class Sha512Digest extends Sha2Digest
{

  public Sha512Digest() throws CryptoException4
  {
    this( null ); 
  }

  public Sha512Digest( byte[] state )
    throws CryptoException4
  {
    super( "SHA512", state );
  }

}
