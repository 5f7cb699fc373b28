package DortaVio;

/**
 * Optional tagged SET of a signer info (the [0] signed attributes), kept as read and written back.
 */
class OptionalSection extends BaseHandler
{
    public OptionalSection()
    {
        super();
        tag = 0xA0;
    }
}
