package DortaVio;

/**
 * ASN.1 string element: OPTION_65536 is the tag and OPTION_1048576 the text read or to write (UTF-8).
 */
class ValueBase extends AsnParser
{
    /** The text. */
    String OPTION_1048576 = "";
    
    /** Tag of the element (same as expectedTag). */
    int OPTION_65536;
    /** True once the element is parsed. */
    boolean parsed;
    private int syncedTag;
    private boolean inWrite;

    public ValueBase()
    {
        super();
        syncedTag = expectedTag;
        OPTION_65536 = expectedTag;
    }

    /** Makes the tag aliases agree: the one changed last wins. */
    void syncTag()
    {
        int t = syncedTag;
        if (expectedTag != syncedTag) t = expectedTag;
        else if (OPTION_65536 != syncedTag) t = OPTION_65536;
        syncedTag = expectedTag = t;
        OPTION_65536 = t;
    }

    void syncState()
    {
        parsed = done;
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
            FieldWriter t = w instanceof FieldWriter ? (FieldWriter) w : new FieldWriter();
            writeTo(t);
            if (t != w) w.write(t.toByteArray());
            return;
        }
        default:
            syncTag();
            pullContent();
            w.writeElement(FieldWriter.utf8(OPTION_1048576), expectedTag);
        }
    }

    /** Writes the encoded element. */
    public void writeTo(FieldWriter w) throws CipherStateException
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

    @Override
    protected void onComplete()
    {
        syncState();
        OPTION_1048576 = new String(content, java.nio.charset.StandardCharsets.UTF_8);
    }
}
