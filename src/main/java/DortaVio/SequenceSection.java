package DortaVio;

/**
 * ASN.1 SEQUENCE member of a signer info (as an AlgorithmIdentifier), kept as read and written back.
 */
class SequenceSection extends SectionBase
{
    public SequenceSection()
    {
        super();
    }
}
