package DortaVio;

/**
 * Incremental parser for a single ASN.1 encoded element.
 */
class AsnParser
{


    /**
     * Tag this parser expects.
     */
    int expectedTag;

    /**
     * Parsed contents.
     */
    byte[] content;

    /**
     * If true the parsed tag must match the expected tag.
     */
    boolean verifyTag;
    /**
       Flag exposed through getIgnoreLength/setIgnoreLength.
    */
    boolean ignoreLength;

    /**
     * Length in bytes of the last parsed header.
     */
    int headerLength;

    public AsnParser()
    {
        expectedTag  = 5;
        content      = new byte[0];
        verifyTag    = true;
        ignoreLength = true;
        headerLength = 0;
    }

    public void setExpectedTag(int tag)
    {
        expectedTag = tag;
    }

    public void setVerifyTag(boolean verify)
    {
        verifyTag = verify;
    }

    public void setIgnoreLength(boolean ignore)
    {
        ignoreLength = ignore;
    }

    public boolean getIgnoreLength()
    {
        return ignoreLength;
    }

    public void writeTo(AsnWriter aw) throws AsnException
    {
        aw.writeElement(content, expectedTag);
    }

    /**
       Parses the complete data; throws an error if the element is not complete.
     */
    public void readAll(byte[] data) throws AsnException
    {
        parse(data, 0);

        if (!done)
        {
            throw new AsnException(447, "No more data.");
        }
    }

    public int parse(byte[] data, int offset) throws AsnException
    {
        if (done)
        {
            return offset;
        }

        //if header not read or if the previous parse stopped in the middle of it.
        if (!headerRead)
        {
            offset = readHeader(data, offset);
            if (!headerRead)
            {
                return offset;
            }  //not enough data
            //special case if eoc  or no data at end of a contex specific tag
            if (!indefinite && (contentLength == 0))
            {
                done = true;

                return offset;
            }

            if (verifyTag)
            {
                checkTagMatch();
            }
        }

        offset = readContent(data, offset);
        if (done)
        {
            onComplete();
        }

        return offset;
    }


    /**
     * Reads the content once all of it is available and sets done.
     */
    protected int readContent(byte[] data, int offset)
    {
        if (indefinite)
        {
            throw new AsnException(702, "Not implemented.");
        }
        // if all content is not available then do nothing.
        if (headerRead && (contentLength <= (data.length - offset)))
        {
            content = StringUtils.copyRange(data, offset, contentLength);
            int coffset = offset + contentLength;
            done = true;
            coffset = skipEndOfContents(data, coffset);

            return coffset;
        }

        return offset;
    }

    /**
     * Called when parsing is complete.
     */
    protected void onComplete() {}

    public int readHeader(byte[] data, int offset)
    {
        //type and length are always at least two bytes
        if ((data.length - offset) < 2)
        {
            return offset;
        }

        int totalHeader = 1;
        int b           = unsignedByte(data, offset++);
        tagByte = b;
        if ((b & 0x1f) == 0x1f)  //multi type bytes not yet supported
        {
            throw new AsnException(305, "Unsupported version.");
        }

        b = unsignedByte(data, offset++);
        totalHeader++;

        //end of contents tag is last tag without any length.
        done = ((tagByte & ~0x20) == 0) && ((b & ~0x20) == 0);
        if (done)
        {
            return offset;
        }

        //multi length bytes
        if ((b & 0x80) > 0)
        {
            byte octetCount = (byte) (b & ~0x80);

            indefinite = octetCount == 0;
            if (indefinite)
            {
                headerRead = true;

                return offset;
            }

            if (octetCount > 4)  //4 is max ints in java but can overflow
            {
                throw new AsnException(446, "Error decoding.");
            }
            contentLength = 0;
            if (offset + octetCount > data.length)
            {
                return offset - 2;
            }
            for (int i = 0; i < octetCount; i++)
            {
                contentLength = (contentLength << 8) | unsignedByte(data,
                        offset++);
                totalHeader++;
            }
            if (contentLength < 0)
            {
                throw new AsnException(446, "Error decoding.");
            }
        }
        else
        {
            contentLength = b;  //single length byte

        }
        headerRead   = true;
        headerLength = totalHeader;

        return offset;
    }

    protected int unsignedByte(byte[] data, int offset)
    {
        return (data[offset] & 0x0FF);
    }


    public byte[] getBytes() {
        return toAsnData().bytes;
    }

    public AsnEncodedData toAsnData() throws AsnException
    {
        AsnWriter aw = new AsnWriter();
        writeTo(aw);

        return aw.toEncodedData();
    }


    /**
     * Throws if the parsed tag differs from the expected tag, ignoring the constructed bit.
     */
    protected void checkTagMatch() throws AsnException
    {
        if ((tagByte & ~0x20) != (expectedTag & ~0x20))
        {
            throw new AsnException(222, "ASN type mismatch. Expected: "
                                     + expectedTag + " Found: " + tagByte);
        }
    }

    public void adoptTag() {
        expectedTag = tagByte;
    }

    /**
     * Skips the two end-of-contents bytes of an indefinite length value
     * and sets the done variable.
     */
    public int skipEndOfContents(byte[] data, int offset)
    {
        if (indefinite)
        {
            if (offset + 1 >= data.length)
            {
                return offset;
            }
            if ((unsignedByte(data, offset) != 0)
                    || (unsignedByte(data, offset + 1) != 0))
            {
                throw new AsnException(446, "Error decoding.");
            }
            offset += 2;
        }

        done = true;

        return offset;
    }


    /**
       Parsed tag byte; tagByte&0x20 is set if constructed.
     */
    int tagByte;

    /**
     * Length of the content.
     */
    int contentLength;

    /**
     * True if the length is indefinite.
     */
    boolean indefinite;

    /**
     * True once the header is read.
     */
    boolean headerRead;

    /**
     * True once the element is parsed.
     */
    boolean done;

}
