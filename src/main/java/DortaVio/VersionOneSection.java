package DortaVio;

/**
 * Signer identifier of a version 1 signer info (IssuerAndSerialNumber SEQUENCE), kept as read and written back.
 */
class VersionOneSection extends SectionBase
{
    public VersionOneSection()
    {
        super();
    }
}
