/*
 * Wraps a stream so that header text followed by the wrapped stream's bytes are read back through
 * one 64 KiB buffer, while the same bytes feed a message digest chosen by a numeric code. Each
 * buffer refill hashes what was read; the first refill that returns no data finalizes the digest
 * and, when a directory is set, writes an XML record containing the MIC. getDigest,
 * getDigestEncoded and getMic therefore give results only after the reader has reached end of
 * stream.
 */
package DortaVio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Calculates the MIC while reading the stream. Once the stream is finished, calculation is done and the mic is
 * available.
 */
public class MicCalculatingInputStream extends InputStream {
    /**
     * Digest code: 1 sha1, 2 md5, 3 sha-224, 4 sha-256, 5 sha-384, 6 sha-512; any other code
     * computes no digest.
     */
    private int digest = 0;
    private byte[] buffer = null;
    /**
     * Next position in buffer to return; dataLength marks the end of valid bytes, and a value of
     * zero or less means the source is exhausted.
     */
    private int readPos;
    private int dataLength = 0;
    private byte[] digestBytes;
    /**
     * Set once the digest has been finalized so end of stream is handled only once, even if read
     * is called again.
     */
    private boolean finished;
    private String mdnDirectory;
    private String originalMdnOptions;
    private String fileName;
    private String customData;
    private InputStream source;
    private MessageHasher digester;

    public MicCalculatingInputStream(InputStream inputStream, String headers, int digid) {
        buffer = new byte[65536];
        digestBytes = null;
        finished = false;
        mdnDirectory = "";
        originalMdnOptions = "";
        fileName = "";
        customData = "";
        source = null;
        digester = null;
        source = inputStream;
        digest = digid;
        initDigester();
        // Headers are normalized to end with a blank line: "A: b" becomes "A: b\r\n\r\n", "A:
        // b\r\n" gains one more "\r\n", and an empty string stays empty.
        if (headers.length() > 0 && !headers.endsWith("\r\n\r\n")) {
            if (headers.endsWith("\r\n")) {
                headers = headers + "\r\n";
            } else {
                headers = headers + "\r\n\r\n";
            }
        }
        // The header bytes are hashed first and then preloaded at position 0 of the buffer, so the
        // first reads return them before any source data and the digest covers headers and body in
        // that order.
        byte headerBytes[] = StringUtils.toBytes(headers);
        updateDigest(headerBytes);
        System.arraycopy(headerBytes, 0, buffer, 0, headerBytes.length);
        dataLength = headerBytes.length;
    }

    public byte[] getDigest() {
        return digestBytes;
    }

    public byte[] getDigestEncoded() {
        if (digestBytes == null) {
            return null;
        } else {
            return StringUtils.toBase64Bytes(digestBytes, false);
        }
    }

    public int read() throws IOException {
        // Refills only when every buffered byte has been returned; a refill that yields no data
        // makes this and later calls return -1.
        if (readPos >= dataLength) {
            fillBuffer();
        }
        if (dataLength <= 0) {
            return -1;
        } else {
            return buffer[readPos++] & 0xff;
        }
    }

    public int read(byte bytes[]) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    public int read(byte bytes[], int offset, int length) throws IOException {
        // Reading the first byte through read() yields -1 at end of stream; after that the loop
        // copies runs of the buffer, refilling as needed, and stops early at end of data,
        // returning the count copied so far.
        int first = read();
        if (first != -1) {
            bytes[offset] = (byte) first;
            int count;
            for (count = 1; count < length; ) {
                if (readPos >= dataLength) {
                    fillBuffer();
                }
                if (dataLength <= 0) {
                    break;
                }
                // Each pass copies as many bytes as both the caller's remaining space and the
                // buffered data allow; for example, with 100 wanted, 1 already read and 30
                // buffered, it copies 30 and then refills.
                int chunk = Math.min(length - count, dataLength - readPos);
                ArrayCopier.copy(buffer, readPos, bytes, offset + count, chunk);
                count += chunk;
                readPos += chunk;
            }

            return count;
        } else {
            return -1;
        }
    }

    /**
     * Reports only the source's estimate and does not include bytes still held in the buffer.
     */
    public int available() throws IOException {
        return source.available();
    }

    public void close() throws IOException {
        source.close();
    }

    private void fillBuffer() throws IOException {
        // A read of zero or fewer bytes is treated as end of stream and triggers finalization;
        // otherwise exactly the bytes just read are added to the digest.
        dataLength = source.read(buffer, 0, buffer.length);
        readPos = 0;
        if (dataLength <= 0) {
            writeMdnFile();
            return;
        }
        updateDigest(buffer, 0, dataLength);
    }

    private void initDigester() throws CipherException {
        try {
            // md5 is chosen only when CryptoOptions.md5Disabled is false; with it disabled, code 2
            // leaves digester null, so no digest or MIC is produced.
            if (digest == 2 && !CryptoOptions.md5Disabled) {
                digester = new MessageHasher("md5");
            }
            if (digest == 1) {
                digester = new MessageHasher("sha1");
            }
            if (digest == 4) {
                digester = new MessageHasher("sha-256");
            }
            if (digest == 5) {
                digester = new MessageHasher("sha-384");
            }
            if (digest == 6) {
                digester = new MessageHasher("sha-512");
            }
            if (digest == 3) {
                digester = new MessageHasher("sha-224");
            }
            if (digester != null) {
                digester.init();
            }
        } catch (Exception e) {
            // Any failure creating or initializing the hasher is reported as a CipherException
            // with code 220.
            throw new CipherException(220, "Unknown crypto error: " + CipherException.describe(e));
        }
    }

    private void updateDigest(byte bytes[]) throws CipherException {
            if (digester != null) {
                digester.update(bytes);
            }
    }

    private void updateDigest(byte bytes[], int offset, int length) throws CipherException {
            if (digester != null) {
                digester.update(bytes, offset, length);
            }
    }

    private void writeMdnFile() throws CipherException {
        if (!finished) {
            finished = true;
            if (digester != null) {
                digestBytes = digester.digest();
            }
            // The record is written only when mdnDirectory is not empty, to fileName under that
            // directory, holding the MIC, the original MDN options and, when present, the custom
            // data.
            if (!mdnDirectory.equals("")) {
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append("<AsyncMDNVerificationData>\n");
                stringbuffer.append("<OriginalContentMIC>" + getMic() + "</OriginalContentMIC>\n");
                stringbuffer.append("<OriginalMDNOptions>" + originalMdnOptions + "</OriginalMDNOptions>\n");
                if (!StringUtils.isEmpty(customData)) {
                    stringbuffer.append("<CustomData>" + customData + "</CustomData>\n");
                }
                stringbuffer.append("</AsyncMDNVerificationData>\n");
                File file = new File(mdnDirectory, fileName);
                FileOutputStream fileoutputstream = null;
                byte bytes[] = StringUtils.toBytes(stringbuffer.toString());
                try {
                    fileoutputstream = new FileOutputStream(file);
                    fileoutputstream.write(bytes, 0, bytes.length);
                } catch (IOException exception) {
                    // Write failures become a CipherException with code 614; failures while
                    // closing are ignored.
                    throw new CipherException(exception, 614, CipherException.describe(exception));
                } finally {
                    try {
                        if (fileoutputstream != null) {
                            fileoutputstream.close();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public String getMic() {
        // Returns an empty string until the digest exists; otherwise the Base64 digest followed by
        // ", ", the algorithm name and CRLF, e.g. ", sha-256\r\n" for code 4.
        String s = "";
        if (digestBytes != null) {
            s = s + StringUtils.toText(getDigestEncoded());
            if (digest == 2) {
                s = s + ", md5\r\n";
            } else if (digest == 1) {
                s = s + ", sha1\r\n";
            } else if (digest == 4) {
                s = s + ", sha-256\r\n";
            } else if (digest == 5) {
                s = s + ", sha-384\r\n";
            } else if (digest == 6) {
                s = s + ", sha-512\r\n";
            } else if (digest == 3) {
                s = s + ", sha-224\r\n";
            }
        }
        return s;
    }
}
