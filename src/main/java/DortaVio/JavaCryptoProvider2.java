/*
 * Maps algorithm names to asymmetric, hash, keyed-hash, random and symmetric implementations. Each
 * factory checks the name against a name set from the base provider and throws ResetException
 * naming the algorithm when the check fails. Hash, keyed-hash and random names are lower-cased
 * before the check and construction, and createDigest simply calls createHash.
 */
package DortaVio;

class JavaCryptoProvider2 extends AbstractProvider
{

    public JavaCryptoProvider2()
    {
    }

    @Override
    public String getProviderName()
    {
        return "Acme Java Platform Crypto Provider";
    }

    @Override
    public AsymmetricAlgorithm createAsymmetric(String algorithm)
            throws ResetException
    {
        // Membership is checked with the name exactly as given, not lower-cased, and "ecdh" is
        // accepted even when absent from the set.
        if( !asymmetricNames().contains( algorithm ) &&
            !algorithm.equals( "ecdh" ) )
        {
            throw new ResetException( "Could not create asymmetric algorithm: \"" +
                algorithm + "\" not supported." );
        }
        else
        {
            return new AsymmetricCrypto( algorithm );
        }
    }

    @Override
    public HashAlgorithm createHash(String algorithm) throws ResetException
    {
        String lower = algorithm.toLowerCase();
        if ( hashNames().contains( lower ) )
        {
            return new MessageDigestHash( lower );
        } else
        {
            throw new ResetException("Could not create hash algorithm: \"" +
                algorithm + "\" not supported.");
        }
    }

    @Override
    public HashAlgorithm createDigest(String algorithm) throws ResetException
    {
        return createHash( algorithm );
    }

    @Override
    public KeyedHashAlgorithm createKeyedHash(String algorithm)
            throws ResetException
    {
        String lower = algorithm.toLowerCase();
        if ( keyedHashNames().contains( lower ) )
        {
            return new KeyedHashImpl( lower );
        } else
        {
            throw new ResetException("Could not create keyed hash algorithm: \"" +
                algorithm + "\" not supported.");
        }
    }

    @Override
    public RandomGenerator createRandom(String algorithm)
            throws ResetException
    {
        String lower = algorithm.toLowerCase();
        // "rng" in any case is an alias for "default".
        if ( lower.equals( "rng" ) )
        {
            lower = "default";
        }

        if ( randomNames().contains( lower ) )
        {
            return new DefaultRandom( lower );
        } else
        {
            throw new ResetException("Could not create random number generator: \"" +
                algorithm + "\" not supported.");
        }
    }

    @Override
    public SymmetricAlgorithm createSymmetric(String algorithm)
            throws ResetException
    {
        String lower = algorithm.toLowerCase();
        // Both GCM spellings, in any case, go to GcmCipherImpl; other names are checked as given
        // but constructed lower-cased.
        if ( lower.equals( "aes-gcm" ) || lower.equals("aesgcm") )
        {
            return new GcmCipherImpl( lower, null );
        } else if ( symmetricNames().contains( algorithm ) )
        {
            return new BlockCipherImpl( lower, null );
        } else
        {
            throw new ResetException( "Could not create symmetric algorithm: \"" + algorithm + "\" not supported." );
        }
    }
}
