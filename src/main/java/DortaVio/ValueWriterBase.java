package DortaVio;

import java.math.BigInteger;

/**
 * ASN.1 INTEGER element of any size: value is the tag (INTEGER by default) and tag holds the number read or to write.
 */
class ValueWriterBase extends AsnParser
{
    /** The number. */
    BigInteger tag = BigInteger.ZERO;
    
    /** Tag of the element (same as expectedTag). */
    int value;
    /** True once the element is parsed. */
    boolean decoded;
    /** True once the element is parsed. */
    boolean complete;
    private int syncedTag;
    private boolean inWrite;

    public ValueWriterBase()
    {
        super();
        syncedTag = expectedTag;
        value = expectedTag;
        value = 2;
    }

    /** Makes the tag aliases agree: the one changed last wins. */
    void syncTag()
    {
        int t = syncedTag;
        if (expectedTag != syncedTag) t = expectedTag;
        else if (value != syncedTag) t = value;
        syncedTag = expectedTag = t;
        value = t;
    }

    void syncState()
    {
        decoded = done;
        complete = done;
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
            BinaryOutput t = w instanceof BinaryOutput ? (BinaryOutput) w : new BinaryOutput();
            write(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        case 1:
        {
            DerBuffer t = w instanceof DerBuffer ? (DerBuffer) w : new DerBuffer();
            writeTo(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        default:
            syncTag();
            pullContent();
            w.writeElement(tag.toByteArray(), expectedTag);
        }
    }

    /** Writes the encoded element. */
    public void write(BinaryOutput w) throws CipherStateException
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
    public void writeTo(DerBuffer w) throws CipherStateException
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

    @Override
    protected void onComplete()
    {
        syncState();
        tag = content.length == 0 ? BigInteger.ZERO : new BigInteger(content);
    }
}
