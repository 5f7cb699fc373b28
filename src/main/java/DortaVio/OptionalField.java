package DortaVio;

/**
 * Optional trailing SEQUENCE of a structure; absent until the owner finds it.
 */
class OptionalField extends BaseHandler
{
    public OptionalField()
    {
        super();
        tag = 0x30;
        setPresent(false);
    }
}
