package DortaVio;

/**
 * PKCS#12 attribute (as a bag attribute): SEQUENCE of the attribute type and a SET of values.
 */
class Pkcs12Attribute extends BagAttribute
{
    public Pkcs12Attribute()
    {
        super();
    }
}
