package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Decompresses gzip or deflate encoded content.
 */
class ContentDecoder
{
    /** user can choose between either inflater */
    private boolean useDeflateInflater = true;

    /** inflater used when useDeflateInflater is false */
    private RawInflater rawEngine = null;

    /** inflater used when useDeflateInflater is true */
    private DeflateInflater engine = null;

    /** buffer for the gzip compressed data */
    private ByteArrayBuilder gzipBuffer = null;

    /** buffer for the decompressed output */
    private ByteArrayBuilder output = null;

    /** buffer for inflated chunks */
    private byte[] inBuffer = null;

    /** either gzip or deflate */
    private String encoding = null;

    /** The gzipped stream built by gzipCompress */
    private InputStream stream = null;

    /** true if the input stream reached eof */
    private boolean eof = false;

    /** handles unknown zlib headers */
    private ByteArrayBuilder deflateBuffer = null;

    /**
     * Clears all state.
     */
    public void reset()
    {
        rawEngine = null;
        engine = null;
        gzipBuffer = null;
        output = null;
        inBuffer = null;
        encoding = null;
        stream = null;
        deflateBuffer = null;
    }

    /**
     * True if the deflate inflater is used
     *
     * @return true if the deflate inflater is used
     */
    public boolean getUseDeflateInflater()
    {
        return this.useDeflateInflater;
    }

    /**
     * True if the deflate inflater is used
     *
     * @param useDeflateInflater if true the deflate inflater, the raw inflater otherwise
     */
    public void setUseDeflateInflater(boolean useDeflateInflater)
    {
        this.useDeflateInflater = useDeflateInflater;
    }

    /**
     * User the content encoding header
     *
     * @return encoding
     */
    public String getEncoding()
    {
        return this.encoding;
    }

    /**
     * Set the encoding from the response
     *
     * @param value gzip or deflate
     */
    public void setEncoding(String value)
    {
        if (value.equals("gzip") || value.equals("deflate"))
        {
            this.gzipBuffer = value.equals("gzip")
                            ? new ByteArrayBuilder()
                            : null;

            this.deflateBuffer = value.equals("deflate")
                               ? new ByteArrayBuilder()
                               : null;

            this.inBuffer = new byte[65536];
            this.output = new ByteArrayBuilder();
            if (this.useDeflateInflater)
             {this.engine = new DeflateInflater();}
            else
             {this.rawEngine = new RawInflater();}

            this.encoding = value;
        }
    }

    /**
     * Add the incoming compressed data to the input stream and try to decompress it.
     *
     * @param data the incoming compressed data
     * @param offset the offset into the data
     * @param length the number of bytes to process
     *
     * @return true if the input buffer as processed
     */
    public boolean decompress(byte[] data, int offset, int length)
    {
        // is this a gzip? make sure we have the 10 byte gzip header all together
        if (this.gzipBuffer != null)
        {
            this.gzipBuffer.appendRange(data, offset, length);
            int  i = 0;
            byte[]    array  = this.gzipBuffer.toByteArray();

            if ((i + 3) > array.length) {return false;}
            if ((array[i++] != 31) || (array[i++] !=  (byte) 139)
                || (array[i++] != 8))
            { throw new CipherStateException(102, "The GZIP header is invalid."); }

            if ((i + 7) > array.length) {return false;}
            byte flag = array[i++];
            if ((flag & 0xe0) != 0) {
                throw new CipherStateException(102, "The GZIP header is invalid.");
            }
            i += 6; // ignore 4 byte time stamp, 1 byte extra flag, 1 byte OS id

            // get any extra header bytes.
            if ((flag & 0x4) != 0)
            {
                if ((i + 2) > array.length) {return false;}
                byte b1  = array[i++];
                if (b1 == -1) {
                    throw new CipherStateException(102, "The GZIP header is invalid.");
                } else {
                    b1 = (byte) (b1 & 0xFF);
                }

                byte b2  = array[i++];
                if (b2 == -1) {
                    throw new CipherStateException(102, "The GZIP header is invalid.");
                } else {
                    b2 = (byte) (b2 & 0xFF);
                }

                // little-endian unsigned 16-bit length of the extra field
                int w = (b1 & 0xFF) | ((b2 & 0xFF) << 8);


                if ((i + w) > array.length) {return false;}
                for (int cc = 0; cc < w; cc++)
                {
                    i++;
                }
            }

            // skip the zero-terminated file name
            if ((flag & 0x8) != 0)
            {
                while ((i < array.length) && (array[i++] != 0));
                if (i >= array.length) {return false;}
            }

            // skip the zero-terminated comment
            if ((flag & 0x10) != 0)
            {
                while ((i < array.length) && (array[i++] != 0));
                if (i >= array.length) {return false;}
            }

            // skip the header crc
            if ((flag & 0x2) != 0)
            {
                if ((i + 2) > array.length) {return false;}
                i++;
                i++;
            }

            data   = StringUtils.copyRange(array, i, array.length - i);
            length = data.length;
            offset = 0;

            // header consumed
            this.gzipBuffer = null;
            this.deflateBuffer = null; // cannot have both at the same time
        }

        // skip the two byte zlib header (0x78 followed by a known flag byte) if present
        if (this.deflateBuffer != null)
        {
            this.deflateBuffer.appendRange(data, offset, length);
            if (this.deflateBuffer.length() < 2) {return false;}
            int header = ((int)this.deflateBuffer.byteAt(0)) & 0xFF;
            int method = ((int)this.deflateBuffer.byteAt(1)) & 0xFF;
            if (
                ((header == 0x78) && ((method == 0x1) || (method == 0x5e)
                    || (method == 0x9c) || (method == 0xda)))
                )
            {
                data = this.deflateBuffer.sliceFrom(2);
            }
            else
            {
                data = this.deflateBuffer.toByteArray();
            }
            length = data.length;
            offset = 0;

            // header consumed
            this.deflateBuffer = null;
        }

        int  inflated = 0;

        this.output.clear();
        if (this.useDeflateInflater)
        {
            this.engine.setInput(data, offset, length);
            do
            {
                inflated = this.engine.inflate(this.inBuffer, 0,
                                         this.inBuffer.length);
                this.output.appendRange(this.inBuffer, 0, inflated);
            }
            while (this.engine.remaining() > 0);
        }
        else
        {
            this.rawEngine.setInput(data, offset, length);
            do
            {
                inflated = this.rawEngine.inflate(this.inBuffer, 0,
                        this.inBuffer.length);
                this.output.appendRange(this.inBuffer, 0, inflated);
            }
            while (this.rawEngine.remaining() > 0);
        }

        return true;
    }

    /**
     * Get the currently decoded output.
     *
     * @return the output data
     */
    public byte[] takeOutput()
    {
        return this.output.getBuffer();
    }

    /**
     * Current length of output buffer
     *
     * @return length of output
     */
    public int getOutputLength()
    {
        return this.output.length();
    }

    /**
     * Copies the internal buffer and returns it as an array.
     *
     * @return byte array with data
     */
    public byte[] getOutputBytes()
    {
        return this.output.toByteArray();
    }

    /**
     * Get if input has ended
     *
     * @return true if eof
     */
    public boolean getEof()
    {
        return this.eof;
    }

    /**
     * Set when the input stream has ended
     *
     * @param value true if eof
     */
    public void setEof(boolean value)
    {
        this.eof = value;
    }

    /**
     * The stream built by gzipCompress
     *
     * @return the compressed stream
     */
    public InputStream getStream()
    {
        return this.stream;
    }


    /**
     * Compress the headers followed by the input data into gzip format and
     * return it as a stream.
     *
     * @param headers   the extra bytes added at the beginning of the stream
     * @param inputstream data to compress
     *
     * @return the stream
     *
     * @throws IOException any io problems
     */
    public InputStream gzipCompress(byte[] headers, InputStream inputstream)
            throws IOException
    {
        this.stream = null;
        ByteArrayOutputStream fos  = new ByteArrayOutputStream();



                GZIPOutputStream         gzos =
                        new GZIPOutputStream(fos);
        if (headers != null && headers.length > 0)
        {
            gzos.write(headers, 0, headers.length);
        }



        if (inputstream != null)
        {
            int    offset = 0;
            byte[] buffer = new byte[4 * 1024];
            int    count  = 0;
            while ((count = inputstream.read(buffer, 0, buffer.length)) > 0)
            {
                gzos.write(buffer, 0, count);
            }
        }

        gzos.finish();
        gzos.close();

        this.stream = new ByteArrayInputStream(fos.toByteArray());

        return this.stream;
    }
}
