package DortaVio;

/**
 * Reads the fields of an SSH-style key blob (see {@link KeyBlobReader}).
 */
class BlobReader extends KeyBlobReader
{
    public BlobReader(byte[] data)
    {
        super(data);
    }
}
