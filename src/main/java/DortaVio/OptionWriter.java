package DortaVio;

/**
 * The optional INTEGER field of a {@link ChainedDecoder}: written and read only when enabled
 * (a {@link ChainedDecoder} enables it when the next tag is an INTEGER). Kept as its raw content.
 */
class OptionWriter extends BaseSequence
{
    public OptionWriter()
    {
        super();
        tag = 0x02;
        enabled = false;
    }

    /** True when the field is present. */
    public boolean hasOptions()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
