package DortaVio;

import java.util.Vector;

/**
 * ASN.1 SET OF: reads its elements with the element type that subclasses create (elements), and writes them back.
 */
class BaseSet extends AttributeValueListBase
{
    /** The elements (same list as items). */
    Vector<AsnParser> elements = items;

    public BaseSet()
    {
        super();
        tag = 0x31;
    }
}
