package DortaVio;

/**
 * Result of encoding an ASN.1 element: the DER bytes.
 */
class AsnEncodedData
{
    public byte[] bytes;

    public AsnEncodedData(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
