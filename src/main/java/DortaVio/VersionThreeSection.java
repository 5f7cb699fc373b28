package DortaVio;

/**
 * Signer identifier of a version 3 signer info ([0] subject key identifier), kept as read and written back.
 */
class VersionThreeSection extends BaseHandler
{
    public VersionThreeSection()
    {
        super();
        tag = 0x80;
    }
}
