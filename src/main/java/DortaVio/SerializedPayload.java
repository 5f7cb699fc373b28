package DortaVio;

/**
 * Holds a payload and a metadata sink filled from the payload's metadata.
 */
class SerializedPayload
{
    public Payload payload = null;
    public MetadataSink metadataSink = null;

   /**
   * Sets the payload property to the specified value.
   * @param payload - object to be held by this object
   */
   public SerializedPayload(Payload payload)
   {
       this.payload = payload;

       // build a metadata sink
       this.metadataSink = new MetadataSink();

       // write the payload's metadata into the sink
       MetadataWriter.write(this.metadataSink, this.payload.header.details.metadata);
   }

   /**
   * Loads the payload from the specified bytes.
   * @param payloadArray
   */
   public SerializedPayload(byte[] payloadArray)
   {
       // build a default payload and load our byte data into it
       this.payload = new Payload();

       // build a metadata sink
       this.metadataSink = new MetadataSink();

       // read in the payload
       this.payload.load(payloadArray);

       // write the payload's metadata into the sink
       MetadataWriter.write(this.metadataSink, this.payload.header.details.metadata);
   }

   /**
   * Returns the payload as a byte array.
   *
   * @return byte[] - byte[] version of the payload
   */
   public byte[] toBytes()
   {
       if(this.payload == null)
           return ByteConstants.EMPTY;

       // return the byte contents of the payload
       return this.payload.toBytes();
   }
}
