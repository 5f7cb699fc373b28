/*
 * Captures the element's bytes while reading, when its length is positive, so writing can replay
 * them verbatim under the same tag instead of re-encoding through the parent class.
 */
package DortaVio;

class BlobValueWriter extends ByteCodec
{
   byte[]   blobData = null;

   @Override
   public void writeTo(Encoder writer) throws CipherException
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
      if (this.length > 0)
      {
         blobData = StringUtils.copyRange(buffer, pos, this.length);
      }
      return super.readBytes(buffer, pos);
   }

}
