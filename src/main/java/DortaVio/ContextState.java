package DortaVio;

/**
 * ContextState is a container for internal state of a context.
 */
class ContextState
{

    /** checksum. */
    public Checksum2    checksum;

    /** input buffer. */
    public ByteBuilder input;

    /** output buffer. */
    public ByteBuilder output;

    /** header buffer. */
    public ByteBuilder header;

    /** trailer buffer. */
    public ByteBuilder trailer;

    /**
     * ctor
     */
    public ContextState()
    {
        checksum = new Checksum2();
	input    = new ByteBuilder();
	output   = new ByteBuilder();
	header	= new ByteBuilder();
	trailer  = new ByteBuilder();

    }

    /**
     * Reset everything
     */
    public void reset()
    {
        this.checksum.reset();
        this.input.clear();
        this.output.clear();
	this.header.clear();
	this.trailer.clear();
    }
}
