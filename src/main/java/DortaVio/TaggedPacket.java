package DortaVio;

/**
 * ASN.1 element with a context-specific tag; its content is kept as read and written back.
 */
class TaggedPacket extends AsnElement
{
    public TaggedPacket()
    {
        super();
        tag = 0x80;
    }
}
