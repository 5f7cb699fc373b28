/*
 * Produces gzip-framed output: a header with the magic ID, the Deflate method, flags, a timestamp
 * in seconds and an optional zero-terminated file name and comment, then the compressed body, then
 * a trailer holding the CRC-32 and the uncompressed length. Each write goes to the base class and
 * also feeds the same bytes into a running CRC and byte count, which the trailer reports. The file
 * name, comment and mod time appear only if they are set before writeHeader runs.
 */
package DortaVio;

import java.io.IOException;

class GzipOutputStream extends DeflaterStream
{
    private static byte[] GZIP_HEADER = new byte[] { (byte)0x1F, (byte)0x8B };

    long uncompressedSize;
    long modTime = 0;


    /**
     * Milliseconds are divided down, so 1500 ms becomes 1 second and the fraction is dropped.
     */
    void setModTime(long time)
    {
        // Stored as seconds.
        this.modTime = (time / 1000);
    }

    private String fileName = "";
    public void setFileName(String name)
    {
        this.fileName = name;
    }

    private String comment = "";
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    private String encoding = "";
    private Crc32Accumulator crc = new Crc32Accumulator();

    /**
     * An empty encoding makes the name and comment use StringCodec's default conversion.
     */
    GzipOutputStream(java.io.OutputStream s, String encoding, PropertyHolder properties)
    {
        this.sink = openSink(s, properties);
        this.compressor = new DeflateEncoder(this.sink);
        this.closed = false;
        this.uncompressedSize = 0;
        this.encoding = encoding;
    }


    public GzipOutputStream(java.io.OutputStream s)
    {
    	this(s, "", null);
    }


    @Override
    protected void writeHeader() throws IOException
    {
        // [0..1] Magic ID.
        sink.write(GZIP_HEADER, 0, 2);

        // [2] Compression method = Deflate.
        sink.writeByte(8);

        // [3] Flags.
        int flags = 0;
        // Flag bit 0x08 says a file name follows the fixed header, and 0x10 says a comment follows
        // it.
        if (fileName.length() > 0)
            flags |= 0x08;
        if (this.comment.length() > 0)
            flags |= 0x10;
        sink.writeByte(flags);

        // [4..7] Timestamp.
        if (modTime == 0)
            setModTime(new java.util.Date().getTime());
        writeInt((int)(modTime & 0xFFFFFFFF));

        // [8] Compression flags.
        sink.writeByte(0);

        // [9] Operating systems = Unknown.
        sink.writeByte(0xff);

        // [10..] Filename.
        if (fileName.length() > 0)
        {
            byte[] b;

            if (StringCodec.isEmpty(encoding))
            	b = StringCodec.getBytes(fileName);
            else
            	b = StringCodec.getBytes(fileName, encoding);
            sink.write(b, 0, b.length);

            // The zero byte ends the name field, so a name whose bytes hold a zero would be cut
            // short by readers.
            sink.writeByte(0);
        }

        // Comment.
        if (this.comment.length() > 0)
        {
            byte[] b;

            if (StringCodec.isEmpty(encoding))
            	b = StringCodec.getBytes(this.comment);
            else
            	b = StringCodec.getBytes(this.comment, encoding);
            sink.write(b, 0, b.length);

            sink.writeByte(0);
        }
    }


    @Override
    public void write(byte[] b, int offset, int length) throws IOException
    {
        // The CRC and count are updated only after the base write returns, so a write that throws
        // is not counted.
        super.write(b, offset, length);

        crc.update(b, offset, length);
        this.uncompressedSize += length;
    }


    /**
     * The size is kept modulo 2^32, so an input of 2^32 + 5 bytes is recorded as 5.
     */
    @Override
    protected void writeTrailer() throws IOException
    {
        // CRC.
        writeInt(crc.getValue() & 0xFFFFFFFF);

        // Uncompressed size.
        writeInt((int)(this.uncompressedSize & 0xFFFFFFFF));
    }
}
