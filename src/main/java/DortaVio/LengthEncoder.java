package DortaVio;

/**
 * The optional bagAttributes of a PKCS#12 SafeBag (RFC 7292): SET OF PKCS12Attribute, written and read only
 * when enabled.
 */
class LengthEncoder extends AttributeValueListBase
{
    /** True if the SET is there. */
    private boolean enabled = false;

    public LengthEncoder()
    {
        super();
        tag = 49;
    }

    @Override
    protected AsnParser newAttributeValue()
    {
        return new BagAttribute();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setTag(int t)
    {
        syncTag();
        tag = t;
        syncTag();
    }

    /** Parses the SET at offset; returns the offset after what was read. */
    public int decode(byte[] data, int offset)
    {
        return parse(data, offset);
    }
}
