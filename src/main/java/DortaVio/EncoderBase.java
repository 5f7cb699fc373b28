package DortaVio;

/**
 * ASN.1 element codec: reads tag, length and content from a buffer (possibly in pieces) and writes them back; sequence codecs extend it and read and write their fields.
 */
class EncoderBase extends AsnParser
{
    /** Tag of the element (same as expectedTag). */
    int tag;
    /** Tag of the element (same as expectedTag). */
    int headerSize;
    /** Tag of the element (same as expectedTag). */
    int width;
    /** True once the element is parsed. */
    boolean parsed;
    /** True once the element is parsed. */
    boolean complete;
    /** True once the element is parsed. */
    boolean finished;
    /** The content bytes. */
    byte[] bytes;
    private int syncedTag;
    private boolean inWrite;

    public EncoderBase()
    {
        super();
        syncedTag = expectedTag;
        tag = expectedTag;
        headerSize = expectedTag;
        width = expectedTag;
        bytes = content;
    }

    /** Makes the tag aliases agree: the one changed last wins. */
    void syncTag()
    {
        int t = syncedTag;
        if (expectedTag != syncedTag) t = expectedTag;
        else if (tag != syncedTag) t = tag;
        else if (headerSize != syncedTag) t = headerSize;
        else if (width != syncedTag) t = width;
        syncedTag = expectedTag = t;
        tag = t;
        headerSize = t;
        width = t;
    }

    void syncState()
    {
        parsed = done;
        complete = done;
        finished = done;
        bytes = content;
    }

    private void pullContent()
    {
        if (bytes != null && bytes != content) content = bytes;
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
    public int consume(byte[] data, int offset) throws WriteException
    {
        return parse(data, offset);
    }

    /** Parses a complete encoded element. */
    public void decode(byte[] data)
    {
        syncTag();
        readAll(data);
        syncState();
    }

    @Override
    protected int readContent(byte[] data, int offset)
    {
        int r = decodeFrom(data, offset);
        if (parsed || complete || finished) done = true;
        syncState();
        return r;
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decodeFrom(byte[] data, int offset)
    {
        return parseContent(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int parseContent(byte[] data, int offset)
    {
        return decodeBody(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decodeBody(byte[] data, int offset)
    {
        int r = super.readContent(data, offset);
        syncState();
        return r;
    }

    /** Skips the end of contents of an indefinite length and marks the element parsed. */
    protected int finishParse(byte[] data, int offset)
    {
        int r = skipEndOfContents(data, offset);
        syncState();
        return r;
    }

    /** Skips the end of contents of an indefinite length and marks the element parsed. */
    protected int decodeRemainder(byte[] data, int offset)
    {
        int r = skipEndOfContents(data, offset);
        syncState();
        return r;
    }

    /** Skips the end of contents of an indefinite length and marks the element parsed. */
    protected int readEnd(byte[] data, int offset)
    {
        int r = skipEndOfContents(data, offset);
        syncState();
        return r;
    }

    @Override
    protected void onComplete()
    {
        syncState();
        decodeBody();
    }

    /** Called when the content is read; subclasses decode it here. */
    protected void decodeBody()
    {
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
            BinaryWriter2 t = w instanceof BinaryWriter2 ? (BinaryWriter2) w : new BinaryWriter2();
            encode(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 1:
        {
            BinaryWriter2 t = w instanceof BinaryWriter2 ? (BinaryWriter2) w : new BinaryWriter2();
            encodeTo(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 2:
        {
            BinaryWriter2 t = w instanceof BinaryWriter2 ? (BinaryWriter2) w : new BinaryWriter2();
            writeTo(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 3:
        {
            BinaryWriter2 t = w instanceof BinaryWriter2 ? (BinaryWriter2) w : new BinaryWriter2();
            setInput(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 4:
        {
            BinaryWriter2 t = w instanceof BinaryWriter2 ? (BinaryWriter2) w : new BinaryWriter2();
            serialize(t);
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
    public void encode(BinaryWriter2 w) throws WriteException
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
    public void encodeTo(BinaryWriter2 w) throws WriteException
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

    /** Writes the encoded element. */
    public void writeTo(BinaryWriter2 w) throws WriteException
    {
        if (!inWrite)
        {
            beginWrite(w);
            return;
        }
        try
        {
            writeStep(3, w);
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
    public void setInput(BinaryWriter2 w) throws WriteException
    {
        if (!inWrite)
        {
            beginWrite(w);
            return;
        }
        try
        {
            writeStep(4, w);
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
    public void serialize(BinaryWriter2 w) throws WriteException
    {
        if (!inWrite)
        {
            beginWrite(w);
            return;
        }
        try
        {
            writeStep(5, w);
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

    /** With false the element takes any tag. */
    public void setExplicit(boolean checkTag)
    {
        setVerifyTag(checkTag);
    }
}
