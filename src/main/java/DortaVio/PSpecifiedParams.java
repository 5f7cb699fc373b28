package DortaVio;

/**
 * Parameters of id-pSpecified (the OAEP label source): an OCTET STRING holding the label.
 */
class PSpecifiedParams extends OctetString
{
    public PSpecifiedParams()
    {
        super();
    }
}
