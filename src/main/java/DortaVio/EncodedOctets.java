package DortaVio;

/**
 * ASN.1 OCTET STRING holding an encoded structure (as a certificate in a CertBag).
 */
class EncodedOctets extends OctetString
{
    public EncodedOctets()
    {
        super();
    }
}
