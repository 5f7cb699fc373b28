package DortaVio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Rotating file output stream.
 *
 */
class RotatingFileOutputStream extends java.io.OutputStream {
    OutputStream stream = null;
    private boolean overwrite = false;
    /**
     * Keeps the '?' template. openFile builds each numbered name from it, so this field is never
     * replaced.
     */
    private String fileName = "";
    private long maxFileSize = 0;
    private long bytesWritten = 0;
    private int fileIndex = 0;

    /**
     * Creates a new instance of the <code>RotatingFileOutputStream</code>
     * class.
     */
    public RotatingFileOutputStream(String fileName, long maxFileSize, boolean overwrite) throws ArchiveException {
        this.maxFileSize = maxFileSize;
        this.fileName = fileName;
        this.overwrite = overwrite;
        openFile(fileName);
    }

    /**
     * The parameter shadows the field, so the substituted name stays local to this call.
     */
    private void openFile(String fileName) throws ArchiveException {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException eek) {
            throw new ArchiveException(304, "Error closing file \"" + fileName + "\".");
        }
        bytesWritten = 0;
        // Rotation needs both a positive size and a '?' in the name. Otherwise one file is written
        // with no limit and fileIndex stays 0.
        if (maxFileSize > 0 && fileName.indexOf("?") >= 0) {
            // Replace the run of '?' with the zero-padded file index.
            int start = fileName.indexOf("?");
            int qqq = 0;
            for (int i = start; i < fileName.length(); i++) {
                if (fileName.charAt(i) == '?')
                    qqq++;
                else
                    break;
            }
            String idx = "" + fileIndex;
            // Example: "log??.txt" gives log00.txt, log01.txt and so on. Index 123 gives
            // log123.txt, because padding never truncates.
            while (qqq > idx.length())
                idx = "0" + idx;
            fileName = fileName.substring(0, start) + idx + fileName.substring(start + qqq);
            fileIndex++;
        }

        boolean bExists = new File(fileName).exists();
        // With overwrite off, each rotation also fails if the next numbered file already exists.
        if (!overwrite && bExists)
            throw new ArchiveException(8, "File \"" + fileName + "\" exists and Overwrite is set to false.");

        try {
            stream = new BufferedOutputStream(new FileOutputStream(fileName));
        } catch (IOException err) {
            throw new ArchiveException(3, "Cannot create file \"" + fileName + "\".");
        }
    }

    /**
     * Writes the specified <code>byte[]</code> to this stream.
     */
    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /**
     * Writes <code>length</code> bytes from the specified
     * <code>byte[]</code>, starting at <code>offset</code>, to this
     * stream.
     */
    @Override
    public void write(byte[] b, int offset, int length) throws IOException {
        if (b == null)
            throw new NullPointerException();
        else if ((offset < 0) || (offset > b.length) || (length < 0) ||
                ((offset + length) > b.length) || ((offset + length) < 0))
            throw new IndexOutOfBoundsException();
        else if (length == 0)
            return;

        while (length > 0) {
            int size = length;
            if (maxFileSize > 0 && fileName.indexOf("?") >= 0)
                size = (int) Math.min(length, maxFileSize - bytesWritten);
            stream.write(b, offset, size);
            offset += size;
            length -= size;
            bytesWritten += size;
            // Rotates as soon as a file is full, so the next file is created even if no more bytes
            // follow.
            if (maxFileSize > 0 && fileName.indexOf("?") >= 0 && bytesWritten >= maxFileSize)
                openFile(fileName);
        }
    }

    /**
     * Flushes this output stream and forces any buffered output bytes to
     * be written out.
     */
    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    /**
     * Closes this output stream and releases any system resources
     * associated with the stream.
     */
    @Override
    public void close() throws IOException {
        stream.close();
    }

    /**
     * Writes the specified byte to this output stream. The general
     * contract for <code>write</code> is that one byte is written
     * to the output stream. The byte to be written is the eight
     * low-order bits of the argument <code>b</code>. The 24
     * high-order bits of <code>b</code> are ignored.
     */
    @Override
    public void write(int b) throws ArchiveException {
        // Single-byte writes rotate before writing instead of after.
        if (maxFileSize > 0 && fileName.indexOf("?") >= 0 && bytesWritten >= maxFileSize)
            openFile(fileName);
        try {
            stream.write(b);
        } catch (IOException err) {
            throw new ArchiveException(3, "Cannot create file \"" + fileName + "\".");
        }
        bytesWritten++;

    }

    /**
     * Returns the number of numbered files opened so far.
     */
    public int getFileIndex() {
        // After the first file this is one ahead of the number in the open file's name.
        return fileIndex;
    }

}
