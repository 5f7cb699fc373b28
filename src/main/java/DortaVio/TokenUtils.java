/*
 * Helpers that build hex tokens and complete a user name with a domain taken from another name.
 */
package DortaVio;

import java.security.SecureRandom;

class TokenUtils
{
  
  private static final SecureRandom RANDOM = new SecureRandom();
  
  public static String generateToken( SecureProviderBase dec, int signatureType )
  {
    long ts = System.currentTimeMillis();
    // Mixes the clock, the provider's hash code and a random long; the text is then encoded with
    // signatureType, encoded again with 8 and turned into hex.
    long xx = ts + dec.hashCode() + RANDOM.nextLong();
    
    String token = StringUtils.toHex( 
      StringUtils.encode( 8, 
        StringUtils.encode( signatureType, 
          StringUtils.toBytes( dec.hashCode() + "" + xx ) ) ) );
    
    return token;
  }
  
  public static String appendDomain( String user, String username )
  {
    {
      // When '<' appears after the first character, only the text from there up to the next '>',
      // or to the end, is kept.
      int pos = username.indexOf( "<" );
      if ( pos > 0 ) 
      {
        pos = pos + 1;
        int eos = username.indexOf( ">", pos );
        if ( eos > pos )
        {
          username = username.substring( pos, eos );
        } else
        {
          username = username.substring( pos );
        }            
      }      
    }
    
    // Only a user without '@' gets a domain: username d gives @d, so user u becomes u@d, while a
    // username with '@' after its first character contributes everything from that '@'.
    if ( user.indexOf( "@" ) < 0 )
    {
      String domain = null;
      int pos = username.indexOf( "@" );
      if ( pos > 0 ) 
      {
        domain = username.substring( pos );
      } else
      {
        domain = "@" + username;
      }
      
      if ( user.indexOf( domain ) < 0 )
      {
        user = user + domain;  
      }
    }
        
    return user;
  }
  
}
