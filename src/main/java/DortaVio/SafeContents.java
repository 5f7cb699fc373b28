package DortaVio;

/**
 * PKCS#12 SafeContents: SEQUENCE OF SafeBag.
 */
class SafeContents extends SafeContentsSet
{
    public SafeContents()
    {
        super();
    }
}
