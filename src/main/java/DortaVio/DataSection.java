package DortaVio;

/**
 * OCTET STRING of a signer info (the signature), kept as read and written back.
 */
class DataSection extends BaseHandler
{
    public DataSection()
    {
        super();
        tag = 4;
    }
}
