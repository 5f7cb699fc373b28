package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Form-data MIME part whose body comes either from a byte array, wrapped in its own
 * ByteArrayInputStream, or from a caller's stream. Its disposition is always set to form-data.
 * Setting bytes closes and replaces the part's previous byte stream. getStream prefers that byte
 * stream over the base class's input stream.
 */
public class FormDataPart extends MimePart {
   private ByteArrayInputStream byteStream = null;
   /**
    * Never null: setContentId stores an empty string in place of null.
    */
   private String contentId = "";

   public FormDataPart() {
      this("", "", null, null);
   }

   public FormDataPart(String name, String fileName) {
      this(name, fileName, null, null);
   }

   public FormDataPart(String name, InputStream stream) {
      this(name, "", stream, null);
   }

   public FormDataPart(String name, byte[] bytes) {
      this(name, "", null, bytes);
   }

   public FormDataPart(String name, String fileName, InputStream stream, byte[] bytes) {
      // An empty file name or part name is skipped and leaves the base class's value unchanged.
      if (fileName.length() > 0) {
         this.setFileName(fileName);
      }

      if (name.length() > 0) {
         this.setName(name);
      }

      // A non-empty byte array takes precedence over the stream; null or empty bytes fall back to
      // the stream.
      if (bytes != null && bytes.length > 0) {
         this.setBytes(bytes);
      } else if (stream != null) {
         this.setStream(stream);
      }

      this.setDisposition("form-data");
   }

   @Override
   protected String getDefaultContentType() {
      return "";
   }

   public String getText() {
      return this.getContent();
   }

   public InputStream getStream() {
      return this.byteStream != null ? this.byteStream : this.getInputStream();
   }

   public void setFileName(String fileName) {
      this.setFilePath(fileName);
      // The full path goes to the file path, but the attribute gets only the last path element.
      // For example, "dir/a.txt" gives "a.txt".
      this.setFileNameAttribute((new File(fileName)).getName());
      this.setDisposition("form-data");
   }

   public void setStream(InputStream stream) {
      this.setInputStream(stream);
   }

   public void setBytes(byte[] bytes) {
      this.setBytesRange(bytes, 0, bytes != null ? bytes.length : 0);
   }

   public void setBytesRange(byte[] bytes, int offset, int count) {
      // Any earlier byte stream is closed and dropped before new bytes are set.
      this.closeStream();
      // Null bytes or a count of zero leave no byte stream, so getStream then falls back to the
      // base input stream.
      if (bytes != null && count > 0) {
         this.byteStream = new ByteArrayInputStream(bytes, offset, count);
         this.setInputStream(this.byteStream);
      }

   }

   private void closeStream() {
      if (this.byteStream != null) {
         try {
            this.byteStream.close();
         } catch (Exception e) {
         }

         this.byteStream = null;
      }

   }

   public String getContentId() {
      return this.contentId;
   }

   public void setContentId(String contentId) {
      if (contentId == null) {
         this.contentId = "";
      } else {
         this.contentId = contentId;
      }
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
