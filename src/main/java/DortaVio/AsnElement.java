package DortaVio;

/**
 * ASN.1 element codec: reads tag, length and content from a buffer (possibly in pieces) and writes them back; sequence codecs extend it and read and write their fields.
 */
class AsnElement extends AsnParser
{
    /** Tag of the element (same as expectedTag). */
    int tag;
    /** True once the element is parsed. */
    boolean parsed;
    /** True once the element is parsed. */
    boolean complete;
    /** True once the element is parsed. */
    boolean present;
    /** True once the element is parsed. */
    boolean decoded;
    /** Length of the content. */
    int length;
    /** The content bytes. */
    byte[] data;
    private int syncedTag;
    private boolean inWrite;
    private boolean inRead;

    public AsnElement()
    {
        super();
        syncedTag = expectedTag;
        tag = expectedTag;
        data = content;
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
        present = done;
        decoded = done;
        length = contentLength;
        data = content;
    }

    private void pullContent()
    {
        if (data != null && data != content) content = data;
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
    public int decodeAt(byte[] data, int offset)
    {
        return parse(data, offset);
    }

    @Override
    protected int readContent(byte[] data, int offset)
    {
        length = contentLength;
        boolean saved = inRead;
        inRead = true;
        int r;
        try
        {
            r = decode(data, offset);
        }
        finally
        {
            inRead = saved;
        }
        if (parsed || complete || present || decoded) done = true;
        syncState();
        return r;
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decode(byte[] data, int offset)
    {
        if (!inRead)
        {
            // called on a field from outside: parse the whole element
            return parse(data, offset);
        }
        return readBytes(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int readBytes(byte[] data, int offset)
    {
        return parseNext(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int parseNext(byte[] data, int offset)
    {
        return decodeContent(data, offset);
    }

    /** Reads the content; subclasses read their fields here. */
    protected int decodeContent(byte[] data, int offset)
    {
        if (indefinite)
        {
            int e = AsnWriter.indefiniteEnd(data, offset);
            if (e < 0)
            {
                return offset;
            }
            content = new byte[e - offset];
            System.arraycopy(data, offset, content, 0, content.length);
            int r = skipEndOfContents(data, e);
            syncState();
            return r;
        }
        int r = super.readContent(data, offset);
        syncState();
        return r;
    }

    /** Skips the end of contents of an indefinite length and marks the element parsed. */
    protected int decodeRemaining(byte[] data, int offset)
    {
        int r = skipEndOfContents(data, offset);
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
    protected int decodeRest(byte[] data, int offset)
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

    @Override
    protected void onComplete()
    {
        syncState();
        decode();
    }

    /** Called when the content is read; subclasses decode it here. */
    protected void decode()
    {
    }

    @Override
    public void writeTo(AsnWriter w) throws AsnException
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
            encode(w);
            return;
        }
        case 1:
        {
            writeTo(w);
            return;
        }
        case 2:
        {
            AsnOutput t = w instanceof AsnOutput ? (AsnOutput) w : new AsnOutput();
            writeTo(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 3:
        {
            DerBuffer t = w instanceof DerBuffer ? (DerBuffer) w : new DerBuffer();
            writeTo(t);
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
    public void encode(AsnWriter w) throws CipherStateException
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
    public void writeTo(AsnOutput w) throws CipherStateException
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
    public void writeTo(DerBuffer w) throws CipherStateException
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

    public void setTag(int t)
    {
        syncTag();
        tag = t;
        syncTag();
    }

    /** The tag byte at offset, or -1 past the end. */
    protected int peekTag(byte[] data, int offset)
    {
        return offset < data.length ? unsignedByte(data, offset) : -1;
    }

    public boolean isPresent()
    {
        return getIgnoreLength();
    }

    public void setPresent(boolean present)
    {
        setIgnoreLength(present);
    }

    /** This element (its tag and content) as a decoded node. */
    AsnWriter tree()
    {
        AsnWriter n = new AsnWriter(AsnWriter.encodeElement(tagByte, content));
        n.decode();
        return n;
    }

    /** Reads a field element from a decoded node and returns it. */
    static <T extends AsnParser> T load(T element, AsnWriter node)
    {
        element.readAll(node.getEncoded());
        return element;
    }
}
