package DortaVio;

import java.util.Vector;

/**
 * Table of records decoded from an encoded buffer.
 */
class AttributeTable
{

    /** decoded records. */
    public Vector           records;

    /** encoded record data. */
    public ByteAccumulator  encoded;

    /** prefix of the selected record. */
    public ByteAccumulator  prefixBuffer;

    /** suffix of the selected record. */
    public ByteAccumulator  suffixBuffer;

    /** path of the selected record, parts joined with "/". */
    public ByteAccumulator  pathBuffer;

    /** record size read from the encoded data. */
    public int              recordSize;

    /** format version read from the encoded data. */
    public int              formatVersion;

    /**
     * ctor
     */
    public AttributeTable()
    {
	records      = new Vector();
	encoded      = new ByteAccumulator();
	prefixBuffer = new ByteAccumulator();
	suffixBuffer = new ByteAccumulator();
	pathBuffer   = new ByteAccumulator();
    }


    /**
     * Decode the encoded data into records
     */
    public void parseRecords()
    {
	byte[]       data   = Base64Codec3.decode(encoded.getValue());
	ByteReader reader  = new ByteReader(data);

	this.formatVersion = reader.readInt();
	this.recordSize    = reader.readInt();

	while (reader.remaining() > 0)
	{
	    RecordEntry record = new RecordEntry();
	    record.read(recordSize, reader);
	    this.records.add(record);
	}
    }


    /**
     * Select the record
     *
     * @param  fieldIndex  the field index
     *
     * @return true if found
     */
    public boolean selectRecord(int fieldIndex)
    {
	if (this.encoded.length() > 0)
	{
	    // find the record
	    for (int i = 0; i < this.records.size(); i++)
	    {
		RecordEntry record =
		    (RecordEntry) this.records.get(i);
		if (fieldIndex == record.fieldIndex)
		{
		    this.prefixBuffer.assign(record.prefix.getData(),
					  record.prefix.length());
		    this.suffixBuffer.append(record.suffix);
		    this.pathBuffer.clear();
		    for (int j = 0; j < record.pathCount; j++)
		    {
			if (j != 0) {this.pathBuffer.append("/");}
			this.pathBuffer.append(record.pathParts.get(j));
		    }

		    return true;
		}
	    }
	}

	return false;
    }
}
