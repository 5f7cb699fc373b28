package DortaVio;

import java.util.Vector;

/**
 * ASN.1 SEQUENCE OF / SET OF: reads its elements with the element type that subclasses create, and writes them back in order.
 */
class AttributeValueListBase extends AsnParser
{
    /** The elements. */
    Vector<AsnParser> items = new Vector<AsnParser>();
    /** The elements (same list as items). */
    Vector<AsnParser> values = items;
    
    /** Tag of the element (same as expectedTag). */
    int tag;
    /** Tag of the element (same as expectedTag). */
    int limit;
    /** True once the element is parsed. */
    boolean parsed;
    /** Length of the content. */
    int length;
    private int syncedTag;
    private boolean inWrite;

    public AttributeValueListBase()
    {
        super();
        syncedTag = expectedTag;
        tag = expectedTag;
        limit = expectedTag;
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

    @Override
    protected int readContent(byte[] data, int offset)
    {
        length = contentLength;
        int r = readAttributes(data, offset);
        if (parsed) done = true;
        syncState();
        return r;
    }

    /** Reads the content; subclasses read their fields here. */
    protected int readAttributes(byte[] data, int offset)
    {
        return readItems(data, offset);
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
            writeExtensions(w);
            return;
        }
        case 2:
        {
            writeContents(w);
            return;
        }
        case 3:
        {
            writeTo(w);
            return;
        }
        default:
            syncTag();
            pullContent();
            AsnWriter list = new AsnWriter();
            for (int k = 0; k < items.size(); k++)
            {
                items.get(k).writeTo(list);
            }
            list.wrap(expectedTag);
            w.write(list.toByteArray());
        }
    }

    /** Writes the encoded element. */
    public void encode(AsnWriter w) throws AsnException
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
    public void writeExtensions(AsnWriter w) throws AsnException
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
    public void writeContents(AsnWriter w) throws AsnException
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

    /** Creates an element of the list; subclasses return their element type. */
    protected AsnParser createElement()
    {
        return createChild();
    }

    protected AsnParser createChild()
    {
        return newItem();
    }

    protected AsnParser newItem()
    {
        return newAttributeValue();
    }

    protected AsnParser newAttributeValue()
    {
        AsnParser any = new AsnParser();
        any.setVerifyTag(false);
        return any;
    }

    /** Reads the elements once the whole content is available. */
    private int readItems(byte[] data, int offset)
    {
        int end = indefinite ? data.length : offset + contentLength;
        if (end > data.length)
        {
            return offset;
        }
        Vector<AsnParser> read = new Vector<AsnParser>();
        int p = offset;
        while (p < end)
        {
            if (indefinite && p + 1 < end && data[p] == 0 && data[p + 1] == 0)
            {
                break;
            }
            AsnParser item = createElement();
            int next = item.parse(data, p);
            if (!item.done)
            {
                if (indefinite)
                {
                    return offset;
                }
                throw new AsnException(446, "Error decoding.");
            }
            read.add(item);
            p = next;
        }
        if (indefinite && p + 1 >= end)
        {
            return offset;
        }
        items.clear();
        items.addAll(read);
        int r = skipEndOfContents(data, p);
        syncState();
        return r;
    }

    /** Number of elements. */
    public int size()
    {
        return items.size();
    }

    /** The element at index. */
    public AsnParser get(int index)
    {
        return items.get(index);
    }

    /** Parses a complete encoded list. */
    public void decode(byte[] data)
    {
        readAll(data);
        syncState();
    }
}
