package DortaVio;

/**
 * ASN.1 element decoder whose subclasses read the content themselves, chunk by chunk: findEnd reads the
 * next header (tagNumber, flags, length, started for an indefinite length, ready once read, finished at the
 * end of contents) and decodeNext closes the element.
 */
class BaseDecoder extends AsnParser
{
    /** The tag. */
    int tagNumber;
    /** True for an indefinite length. */
    boolean started;
    /** True once the element is read. */
    boolean finished;
    /** True once the last header is read. */
    boolean ready;
    /** The tag byte of the last header. */
    int flags;
    /** The content length of the last header. */
    int length;

    public BaseDecoder()
    {
        super();
        tagNumber = expectedTag;
    }

    /** Copies the names used by subclasses to the parser state. */
    private void push()
    {
        expectedTag = tagNumber;
        indefinite = started;
        done = finished;
        headerRead = ready;
        tagByte = flags;
        contentLength = length;
    }

    /** Copies the parser state to the names used by subclasses. */
    private void pull()
    {
        tagNumber = expectedTag;
        started = indefinite;
        finished = done;
        ready = headerRead;
        flags = tagByte;
        length = contentLength;
    }

    @Override
    public int parse(byte[] data, int offset)
    {
        push();
        if (done)
        {
            return offset;
        }
        if (!headerRead)
        {
            offset = readHeader(data, offset);
            if (!headerRead)
            {
                return offset;
            }
            if (!indefinite && contentLength == 0)
            {
                done = true;
                pull();
                return offset;
            }
            if (verifyTag)
            {
                checkTagMatch();
            }
        }
        pull();
        offset = readContent(data, offset);
        push();
        if (done)
        {
            onComplete();
        }
        pull();
        return offset;
    }

    @Override
    public int readHeader(byte[] data, int offset)
    {
        int r = super.readHeader(data, offset);
        pull();
        return r;
    }

    /** Reads the next header at offset; returns the offset after it. */
    protected int findEnd(byte[] data, int offset)
    {
        push();
        return readHeader(data, offset);
    }

    /** Skips the end of contents of an indefinite length and marks the element read. */
    protected int decodeNext(byte[] data, int offset)
    {
        push();
        int r = skipEndOfContents(data, offset);
        pull();
        return r;
    }

    @Override
    public void adoptTag()
    {
        super.adoptTag();
        pull();
    }

    @Override
    public void writeTo(AsnWriter w) throws AsnException
    {
        encode(w);
    }

    /** Writes the element. */
    public void encode(AsnWriter w) throws AsnException
    {
        w.writeElement(content, tagNumber);
    }
}
