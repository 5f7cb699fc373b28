package DortaVio;

/**
 * ASN.1 element codec: reads tag, length and content from a buffer (possibly in pieces) and writes them back.
 */
class ByteCodec extends AsnParser
{
    /** Tag of the element (same as expectedTag). */
    int tag;
    /** True once the element is parsed. */
    boolean parsed;
    /** True once the element is parsed. */
    boolean complete;
    /** Length of the content. */
    int length;
    private int syncedTag;
    private boolean inWrite;

    public ByteCodec()
    {
        super();
        syncedTag = expectedTag;
        tag = expectedTag;
    }

    /** Makes the tag aliases agree: the one changed last wins. */
    void syncTag()
    {
        int t = syncedTag;
        if (expectedTag != syncedTag) t = expectedTag;
        else if (tag != syncedTag) t = tag;
        syncedTag = expectedTag = t;
        tag = t;
    }

    void syncState()
    {
        parsed = done;
        complete = done;
        length = contentLength;
    }

    private void pullContent()
    {
    }

    @Override
    public int parse(byte[] data, int offset)
    {
        syncTag();
        int r = super.parse(data, offset);
        if (done && !verifyTag)
        {
            // an element of any type takes the tag it read
            adoptTag();
        }
        syncState();
        return r;
    }

    @Override
    protected void checkTagMatch()
    {
        syncTag();
        super.checkTagMatch();
    }

    @Override
    public void adoptTag()
    {
        super.adoptTag();
        syncTag();
    }

    /** Parses the element from offset; returns the offset after what was read. */
    public int decode(byte[] data, int offset)
    {
        return parse(data, offset);
    }

    @Override
    protected int readContent(byte[] data, int offset)
    {
        length = contentLength;
        int r = readBytes(data, offset);
        if (parsed || complete) done = true;
        syncState();
        return r;
    }

    /** Reads the content; subclasses read their fields here. */
    protected int readBytes(byte[] data, int offset)
    {
        int r = super.readContent(data, offset);
        syncState();
        return r;
    }

    @Override
    public void writeTo(AsnWriter w) throws AsnException
    {
        beginWrite(w);
    }

    private void beginWrite(AsnWriter w)
    {
        syncTag();
        pullContent();
        boolean saved = inWrite;
        inWrite = true;
        try
        {
            writeStep(0, w);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new AsnException(e, 446, "Error encoding.");
        }
        finally
        {
            inWrite = saved;
        }
    }

    /** Runs the write alias at index i; past the last one the content is written as it is. */
    private void writeStep(int i, AsnWriter w) throws Exception
    {
        switch (i)
        {
        case 0:
        {
            Encoder t = w instanceof Encoder ? (Encoder) w : new Encoder();
            writeTo(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 1:
        {
            Encoder t = w instanceof Encoder ? (Encoder) w : new Encoder();
            encode(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        default:
            syncTag();
            pullContent();
            w.writeElement(content, expectedTag);
        }
    }

    /** Writes the encoded element. */
    public void writeTo(Encoder w) throws CipherException
    {
        if (!inWrite)
        {
            beginWrite(w);
            return;
        }
        try
        {
            writeStep(1, w);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new AsnException(e, 446, "Error encoding.");
        }
    }

    /** Writes the encoded element. */
    public void encode(Encoder w) throws CipherException
    {
        if (!inWrite)
        {
            beginWrite(w);
            return;
        }
        try
        {
            writeStep(2, w);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new AsnException(e, 446, "Error encoding.");
        }
    }
}
