/*
 * Keeps an element's raw bytes as it is read and writes them back unchanged under its tag, falling
 * back to the inherited encoding when none were stored.
 */
package DortaVio;

class BlobParameterWriter extends AsnElement
{
   byte[]   blobData = null;

   @Override
   public void writeTo(AsnWriter writer) throws AsnException
   {
      if(blobData != null)
      {
         writer.writeRaw(blobData, tag);
      }
      else
      {
         super.writeTo(writer);
      }
   }

   @Override
   protected int readBytes(byte[] buffer, int pos) 
   {
      if (length > 0)
      {
         blobData = BufferUtil.copyOf(buffer, pos, length);
      }
      return super.readBytes(buffer, pos);
   }

}
