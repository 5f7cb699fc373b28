package DortaVio;

/**
 * ASN.1 DER buffer that element codecs write into (see {@link AsnWriter}).
 */
class AsnOutput extends AsnWriter
{
    public AsnOutput()
    {
        super();
    }
}
