/*
 * Builds JCA DSA public and private key objects from BigInteger parameters set on its public
 * fields. Callers fill prime, subprime and base plus at least one of publicValue and privateValue,
 * then call buildKeys, which derives a missing public value and asks a KeyFactory for the keys.
 * keySize reports the prime's bit length.
 */
package DortaVio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

class DsaKeyHolder
extends KeyHolder
{    public BigInteger  privateValue = null;
     public BigInteger  prime = null;
     public BigInteger  subprime = null;
     public BigInteger  base = null;
     public BigInteger  publicValue = null;

     public DsaKeyHolder()
     {   
    	 keyType = 2;
     }

     public void buildKeys(String jceProvider)
     {
          // All three domain parameters are required before anything else is checked; each failure
          // uses error code 280.
          if (prime == null  ||  subprime == null  ||  base == null)
          {
        	  throw new CipherException(280, "DSA key data is missing one or more parameters.");
          }
          if (publicValue == null  &&  privateValue == null)
          {
        	  throw new CipherException(280, "DSA key data contained no public or private values.");
          }
          if (publicValue == null)
          {
               // The public value is derived as base^private mod prime; for example prime 23, base
               // 5, private 6 gives 5^6 = 15625, and 15625 mod 23 = 8.
               publicValue = base.modPow(privateValue, prime);
          }
          
          try
          {
               KeyFactory keyFactory2 = getKeyFactory("DSA", jceProvider);

               // After the derivation above publicValue is non-null here, so a public key is
               // always generated, while a private key is generated only when privateValue was
               // supplied.
               if (publicValue != null)
               {
                    publicKey =
                         keyFactory2.generatePublic(new DSAPublicKeySpec(
                              publicValue, prime, subprime, base));
               }

               if (privateValue != null)
               {
                    privateKey =
                         keyFactory2.generatePrivate(new DSAPrivateKeySpec(
                              privateValue, prime, subprime, base));
               }
          }
          catch (Exception e)
          {
        	  throw new CipherException(280, "Could not validate DSA key data.");
          }
     }
     
    /**
     * {@inheritDoc}
     */
    @Override
    public int keySize() 
    {
        // Returns 0 when no prime is set, otherwise its bit length, for example 1024 for a
        // 1024-bit prime.
        return prime != null ? prime.bitLength() : 0;
    }
}
