package DortaVio;

/**
 * Optional trailing element of a structure (as the other prime infos of an RSAPrivateKey); absent until the
 * owner finds it, kept as read and written back.
 */
class OptionalElement extends BaseHandler
{
    public OptionalElement()
    {
        super();
        tag = 0x30;
        setPresent(false);
    }
}
