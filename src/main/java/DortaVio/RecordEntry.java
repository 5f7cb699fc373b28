package DortaVio;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One record of an AttributeTable: the field it belongs to, a prefix, a suffix and a path.
 */
class RecordEntry
{

    /** field index the record belongs to. */
    public int              fieldIndex;

    /** prefix bytes. */
    public ByteAccumulator  prefix = new ByteAccumulator();

    /** suffix text. */
    public String           suffix = "";

    /** number of path parts. */
    public int              pathCount;

    /** path parts. */
    public Vector<String>   pathParts = new Vector<String>();

    /**
     * Reads the record: field index, length-prefixed prefix, length-prefixed suffix,
     * the path part count and the length-prefixed path parts. A record shorter than
     * recordSize is padded up to it.
     *
     * @param  recordSize  the minimum size of a record in bytes
     * @param  reader      the reader positioned at the record
     */
    public void read(int recordSize, ByteReader reader)
    {
	int start = reader.getPosition();

	fieldIndex = reader.readInt();
	byte[] p = reader.readBytes(reader.readInt());
	prefix.assign(p, p.length);
	suffix = readString(reader);
	pathCount = reader.readInt();
	pathParts.clear();
	for (int i = 0; i < pathCount; i++)
	{
	    pathParts.add(readString(reader));
	}

	int used = reader.getPosition() - start;
	if (used < recordSize)
	{
	    reader.skip(recordSize - used);
	}
    }

    private static String readString(ByteReader reader)
    {
	return new String(reader.readBytes(reader.readInt()), StandardCharsets.UTF_8);
    }
}
