package DortaVio;

import java.math.BigInteger;

/**
 * ASN.1 DER buffer that integer elements write into (see {@link AsnWriter}).
 */
class BinaryOutput extends AsnWriter
{
    public BinaryOutput()
    {
        super();
    }

    /** Appends an INTEGER (or the given tag) holding the number. */
    public void writeInt(BigInteger number, int tag)
    {
        writeElement(number.toByteArray(), tag);
    }
}
