package DortaVio;

/**
 * Holds a payload and a metadata sink filled from the payload's metadata.
 */
class SerializedPayload
{
    /**
     * Both constructors assign this field.
     */
    public CertificateStructure payload = null;
    public NameSequence metadataSink = null;

   /**
   * Sets the payload property to the specified value.
   * @param payload - object to be held by this object
   */
   public SerializedPayload(CertificateStructure payload)
   {
       // The caller's object is held as given. metadataSink is filled once here from its subject
       // name, so a null payload fails immediately.
       this.payload = payload;

       // build a metadata sink
       this.metadataSink = new NameSequence();

       // write the payload's metadata into the sink
       this.metadataSink.decode(this.payload.subjectName());
   }

   /**
   * Loads the payload from the specified bytes.
   * @param payloadArray
   */
   public SerializedPayload(byte[] payloadArray)
   {
       // build a default payload and load our byte data into it
       this.payload = new CertificateStructure();

       // build a metadata sink
       this.metadataSink = new NameSequence();

       // read in the payload
       this.payload.content.setBytes(payloadArray);

       // write the payload's metadata into the sink
       this.metadataSink.decode(this.payload.subjectName());
   }

   /**
   * Returns the payload as a byte array.
   *
   * @return byte[] - byte[] version of the payload
   */
   public byte[] toBytes()
   {
       // Gives ByteConstants.EMPTY rather than null when the payload has been cleared.
       if(this.payload == null)
           return ByteConstants.EMPTY;

       // return the byte contents of the payload
       return this.payload.getEncoded();
   }
}
