package DortaVio;

/**
 * DER buffer of the {@link EncodedElement} codecs (an {@link AsnWriter}).
 */
class EncodeBuffer extends AsnWriter
{
    public EncodeBuffer()
    {
        super();
    }
}
