package DortaVio;

/**
 * PKCS#12 AuthenticatedSafe: SEQUENCE OF ContentInfo (plain or encrypted SafeContents).
 */
class AuthenticatedSafe extends ContentInfoSequence
{
    public AuthenticatedSafe()
    {
        super();
    }
}
