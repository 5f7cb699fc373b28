/*
 * Declares the operations of a binary stream writer: writing ints, longs, booleans, strings, value
 * nodes and raw byte ranges, switching compression, ending blocks, finishing and closing.
 */
package DortaVio;

import java.io.IOException;

/**
 * Writes values to a binary stream.
 */
interface BinaryWriter {

    void writeInt(int node);

    void writeBoolean(boolean node) throws IOException;

    void writeObject(ValueNode node) throws IOException, ArchiveException;

    void finish() throws ArchiveException, IOException;

    void setCompressed(boolean compressed);

    void write(byte[] bytes, int from, int to) throws IOException;

    void endBlock() throws ArchiveException, IOException;

    void close() throws IOException;

    void writeString(String node);

    void writeLong(long node);
}
