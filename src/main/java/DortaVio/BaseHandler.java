package DortaVio;

/**
 * ASN.1 element codec: reads tag, length and content from a buffer (possibly in pieces) and writes them back; sequence codecs extend it and read and write their fields.
 */
class BaseHandler extends AsnParser
{
    /** Tag of the element (same as expectedTag). */
    int tag;
    /** Tag of the element (same as expectedTag). */
    int limit;
    /** True once the element is parsed. */
    boolean parsed;
    /** True once the element is parsed. */
    boolean complete;
    /** True once the element is parsed. */
    boolean decoded;
    /** The content bytes. */
    byte[] contents;
    private int syncedTag;
    private boolean inWrite;

    public BaseHandler()
    {
        super();
        syncedTag = expectedTag;
        tag = expectedTag;
        limit = expectedTag;
        contents = content;
        enabled = true;
    }

    /** Makes the tag aliases agree: the one changed last wins. */
    void syncTag()
    {
        int t = syncedTag;
        if (expectedTag != syncedTag) t = expectedTag;
        else if (tag != syncedTag) t = tag;
        else if (limit != syncedTag) t = limit;
        syncedTag = expectedTag = t;
        tag = t;
        limit = t;
    }

    void syncState()
    {
        parsed = done;
        complete = done;
        decoded = done;
        contents = content;
    }

    private void pullContent()
    {
        if (contents != null && contents != content) content = contents;
    }

    @Override
    public int parse(byte[] data, int offset)
    {
        if (!headerRead && !done)
        {
            reset();
        }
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

    /** Parses the element from offset (as {@link #parse}); returns the offset after what was read. */
    public int scan(byte[] data, int offset)
    {
        return parse(data, offset);
    }

    @Override
    protected int readContent(byte[] data, int offset)
    {
        int r = parseNext(data, offset);
        if (parsed || complete || decoded) done = true;
        syncState();
        return r;
    }

    /** Reads the content; subclasses read their fields here. */
    protected int parseNext(byte[] data, int offset)
    {
        return parseFrom(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int parseFrom(byte[] data, int offset)
    {
        return decodeFrom(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decodeFrom(byte[] data, int offset)
    {
        return decodeContent(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decodeContent(byte[] data, int offset)
    {
        return parseContent(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int parseContent(byte[] data, int offset)
    {
        return decodeAt(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decodeAt(byte[] data, int offset)
    {
        return parseFields(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int parseFields(byte[] data, int offset)
    {
        return decodeOffset(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decodeOffset(byte[] data, int offset)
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
    protected int finishDecode(byte[] data, int offset)
    {
        int r = skipEndOfContents(data, offset);
        syncState();
        return r;
    }

    /** Skips the end of contents of an indefinite length and marks the element parsed. */
    protected int endDecode(byte[] data, int offset)
    {
        int r = skipEndOfContents(data, offset);
        syncState();
        return r;
    }

    /** Skips the end of contents of an indefinite length and marks the element parsed. */
    protected int completeDecode(byte[] data, int offset)
    {
        int r = skipEndOfContents(data, offset);
        syncState();
        return r;
    }

    /** Skips the end of contents of an indefinite length and marks the element parsed. */
    protected int decodeTail(byte[] data, int offset)
    {
        int r = skipEndOfContents(data, offset);
        syncState();
        return r;
    }

    @Override
    protected void onComplete()
    {
        syncState();
        finishDecode();
    }

    /** Called when the content is read; subclasses decode it here. */
    protected void finishDecode()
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
            Encoder t = w instanceof Encoder ? (Encoder) w : new Encoder();
            writeTo(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 1:
        {
            Encoder t = w instanceof Encoder ? (Encoder) w : new Encoder();
            encodeTo(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 2:
        {
            Encoder t = w instanceof Encoder ? (Encoder) w : new Encoder();
            encodeContent(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 3:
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
    public void encodeTo(Encoder w) throws CipherException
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
    public void encodeContent(Encoder w) throws CipherException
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
    public void encode(Encoder w) throws CipherException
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

    /** False for an optional element that is absent. */
    boolean enabled;

    /** Called before a new element is parsed. */
    protected void reset()
    {
    }

    /** Forgets the content. */
    public void clear()
    {
        content = new byte[0];
        syncState();
    }

    public void setTag(int t)
    {
        syncTag();
        tag = t;
        syncTag();
    }

    /** Parses the element at offset (its header and its content) and returns the offset after it. */
    public int parseHeader(byte[] data, int offset)
    {
        return parse(data, offset);
    }

    /** The tag byte at offset, or -1 past the end. */
    protected int peekTag(byte[] data, int offset)
    {
        return offset < data.length ? unsignedByte(data, offset) : -1;
    }

    /** With false the element takes any tag. */
    public void setOptional(boolean checkTag)
    {
        setVerifyTag(checkTag);
    }

    public boolean isPresent()
    {
        return getIgnoreLength() && enabled;
    }

    public void setPresent(boolean present)
    {
        setIgnoreLength(present);
        enabled = present;
    }
}
