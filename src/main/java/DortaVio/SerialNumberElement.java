package DortaVio;

/**
 * ASN.1 INTEGER serial number (of any size).
 */
class SerialNumberElement extends AsnInteger
{
    public SerialNumberElement()
    {
        super();
    }
}
