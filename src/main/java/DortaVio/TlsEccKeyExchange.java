/*
 * Elliptic-curve key exchange holding the peer's encoded point and a locally generated key.
 * setCurve, setCurveCode or setParams create peerKey and set its curve; setCurveId then generates
 * localKey on that curve, and serializeKey derives the shared secret from both keys. encode
 * returns the local public key, and the static methods map between internal curve codes and TLS
 * curve ids.
 */
package DortaVio;

import java.math.BigInteger;

class TlsEccKeyExchange extends EcKeyExchangeBase
{

  private EncodedEcPoint localKey;
  private EncodedEcPoint peerKey;
  
  TlsEccKeyExchange()
  {
    localKey = null;
    peerKey = null;
  }

  @Override
  public byte[] encode()
  {
    // localKey has to be set first, through setCurveId, loadPublicKey or setPublicKeyParams.
    if ( localKey.usesPointEncoding() )
    {
      return localKey.getEncoded( false );
    } else
    {
      return localKey.encoded;
    }
  }

  @Override
  public byte[] encodePoint()
  {
    return encode();
  }

  @Override
  public void setPrivateKey( BigInteger privkey )
  {
  }

  @Override
  public void setPublicValue( BigInteger privkey )
  {
  }

  @Override
  public void reset()
  {
  }
  
  @Override
  public void setCurveId( int curveId )
    throws ResetException
  {      
    loadPublicKey();
  }

  @Override
  public byte[] serializeKey()
    throws ResetException
  {
    return TlsUtils.computeSecret( localKey, peerKey );
  }

  @Override
  public byte[] getKeyBytes()
    throws ResetException
  {
    return serializeKey();    
  }
    
  public void loadPublicKey()
    throws ResetException
  {         
    localKey = TlsUtils.generateKey( peerKey.curve );
  }
  
  public void setPublicKeyParams( EncodedEcPoint publicKeyParams )
  {
    localKey = publicKeyParams;
  }
  
  @Override
  public void setEncoded( byte[] params )
  {
    // peerKey has to exist first; encodedLength becomes the decoded point length, 0 when no point
    // results, or the raw parameter length.
    if ( peerKey.usesPointEncoding() )
    {
      peerKey.setPoint( params );
      encodedLength = ( peerKey.point == null ) ? 0 : peerKey.point.length;
    } else
    {
      peerKey.encoded = params;
      encodedLength = params.length;
    } 
  }
      
  public void setParams( EncodedEcPoint p )
  {
    if ( peerKey == null )
    {
      peerKey = new EncodedEcPoint();
    }
    peerKey.copyFrom( p, false );
    encodedLength = peerKey.getEncodedLength();    
  }
  
  public void setCurveCode( int curve )
  {
    if ( peerKey == null )
    {
      peerKey = new EncodedEcPoint();
    }
    peerKey.curve = curve;
  }

  public void setCurve( int tlsid, boolean map )
  {
    // tlsCurveId is recorded only when map is true, while the curve code is set either way.
    setCurveCode( fromTlsCurveId( tlsid ) );
    if ( map )
    {
        tlsCurveId = tlsid;
    }
  }

  public int getTlsCurve()
  {
    return toTlsCurveId( peerKey.curve );
  }
  
  /**
   * Internal codes 3 and 5 share one TLS id, as do 4 and 6; fromTlsCurveId maps those ids back to
   * 5 and 6, so code 3 comes back as 5.
   */
  public static int toTlsCurveId( int curveId )
  {
    switch ( curveId )
    {
      case 0:
        return 23;
      case 1:
        return 24;
      case 2:
        return 25;
      case 3:
      case 5:
        return 29;
      case 4:
      case 6:
        return 30;
      default:
        throw new AsnException( "Unknown ECC curve algorithm.");
    }
  }


  public static int fromTlsCurveId( int tlsid )
  {
    switch ( tlsid )
    {
      case 23:
        return 0;
      case 24:
        return 1;
      case 25:
        return 2;
      case 29:
        return 5;
      case 30:
        return 6;
      default:
        throw new AsnException( "Unknown TLS ECC curve id." );
    }
  }

}
