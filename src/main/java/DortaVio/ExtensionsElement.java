package DortaVio;

/**
 * Tagged extensions of a structure ([0] by default): the encoded extensions are kept as read and written back.
 */
class ExtensionsElement extends AsnElement
{
    public ExtensionsElement()
    {
        super();
        tag = 0xA0;
    }
}
