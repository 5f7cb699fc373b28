/*
 * Growable byte buffer that keeps a backing array plus a count of valid bytes. It offers assign,
 * append, remove and replace operations, and growth goes through ensureCapacity. It also has
 * static helpers for searching, comparing and slicing plain byte arrays. Every instance search and
 * copy is limited to the first length bytes. takeUtf8String lets callers feed bytes in arbitrary
 * chunks and read out only complete UTF-8 characters, keeping any partial sequence for the next
 * call. runSelfTest exercises that chunked decoding.
 */
package DortaVio;

import java.io.File;
import java.nio.charset.Charset;

public class DynamicByteBuffer {
   /**
    * Shared zero-length result that slice returns when the source is null.
    */
   public static final byte[] EMPTY = new byte[0];
   private byte[] data;
   /**
    * Number of valid bytes at the start of data; the array may be longer, and bytes past length
    * are stale.
    */
   private int length;
   /**
    * Only stored and returned; no other shown member reads it.
    */
   private int mark;
   /**
    * Used for String conversion by assignString, appendString, decodeString and decode, but not by
    * toString.
    */
   private String charset = "utf-8";
   /**
    * -1 means growable. Otherwise clear() brings the array back to this size if appends have grown
    * it.
    */
   private int fixedCapacity;
   /**
    * The lead-byte prefixes of 2- to 6-byte UTF-8 sequences (110xxxxx up to 1111110x), filled in
    * by the static block at the end.
    */
   private static byte[] UTF8_MASKS;

   public DynamicByteBuffer() {
      this.data = new byte[256];
      this.fixedCapacity = -1;
   }

   public DynamicByteBuffer(String s) throws SqlException {
      this(StringUtils.toUtf8Bytes(s));
   }

   public DynamicByteBuffer(byte[] bytes) {
      this(bytes, 0, bytes.length);
   }

   public DynamicByteBuffer(byte[] bytes, int offset, int count) {
      this.data = new byte[256];
      this.fixedCapacity = -1;
      // The array starts at 256 bytes, so a count of 256 or more makes assignRange replace it with
      // a copy.
      this.assignRange(bytes, offset, count);
   }

   public DynamicByteBuffer(int capacity) {
      // Appends can still grow past this capacity; the fixed size only matters to clear().
      this.data = new byte[capacity];
      this.fixedCapacity = capacity;
   }

   public int getMark() {
      return this.mark;
   }

   public void setMark(int mark) {
      this.mark = mark;
   }

   public int getLength() {
      return this.length;
   }

   public void setLength(int length) {
      this.length = length;
   }

   /**
    * Returns the live backing array, not a copy, so callers must use getLength() to know how many
    * bytes are valid.
    */
   public byte[] getBytes() {
      return this.data;
   }

   public void setBytes(byte[] bytes) {
      // Swaps the array without touching length; the caller must keep length within the new array.
      this.data = bytes;
   }

   public DynamicByteBuffer setCharset(String charset) {
      this.charset = charset;
      return this;
   }

   public void clear() {
      this.length = 0;
      if (this.fixedCapacity != -1 && this.data.length != this.fixedCapacity) {
         this.data = new byte[this.fixedCapacity];
      }

   }

   public DynamicByteBuffer assignRange(byte[] bytes, int offset, int count) {
      // If count does not fit strictly inside the current array, a new array is taken from slice.
      // For example, with a 256-byte array and count 300, data becomes a 300-byte copy; otherwise
      // the bytes are copied into the existing array at index 0.
      if (this.data.length <= count) {
         this.data = slice(bytes, offset, count);
      } else {
         System.arraycopy(bytes, offset, this.data, 0, count);
      }

      this.length = count;
      return this;
   }

   public DynamicByteBuffer assignPrefix(byte[] bytes, int count) {
      return this.assignRange(bytes, 0, count);
   }

   public DynamicByteBuffer assignAll(byte[] bytes) {
      return this.assignPrefix(bytes, bytes.length);
   }

   public DynamicByteBuffer assignString(String s) throws SqlException {
      return this.assignAll(StringUtils.getBytes(s, this.charset));
   }

   public DynamicByteBuffer assignOrAppend(byte[] bytes) throws SqlException {
      // An empty buffer takes the bytes as a fresh assignment (which may replace the array); a
      // non-empty one appends them after its current content.
      return this.length == 0 ? this.assignAll(bytes) : this.appendBytes(bytes);
   }

   public DynamicByteBuffer assignOrAppendRange(byte[] bytes, int offset, int count) throws SqlException {
      return this.length == 0 ? this.assignRange(bytes, offset, count) : this.appendRange(bytes, offset, count);
   }

   public DynamicByteBuffer appendBuffer(DynamicByteBuffer other) throws SqlException {
      // Copies only the other buffer's valid bytes, never its stale tail.
      byte[] b = other.copyBytes();
      this.appendBytes(b);
      return this;
   }

   public DynamicByteBuffer appendString(String s) throws SqlException {
      return this.appendBytes(StringUtils.getBytes(s, this.charset));
   }

   public DynamicByteBuffer appendBytes(byte[] bytes) throws SqlException {
      return this.appendRange(bytes, 0, bytes.length);
   }

   public DynamicByteBuffer appendRange(byte[] bytes, int offset, int count) throws SqlException {
      // A null array is ignored and leaves the buffer unchanged; offset and count are not checked
      // here.
      if (bytes != null) {
         int added = count;
         this.ensureCapacity(added);
         System.arraycopy(bytes, offset, this.data, this.length, added);
         this.length += added;
      }

      return this;
   }

   public DynamicByteBuffer appendByte(byte value) throws HttpRuntimeException {
      this.ensureCapacity(1);
      // Writes at the current length and then advances it by one.
      this.data[this.length++] = value;
      return this;
   }

   public DynamicByteBuffer removeRange(int start, int end) {
      // Invalid or empty ranges are silently ignored. For example, with length 10,
      // removeRange(2,5) shifts bytes 5..9 down to 2..6 and leaves length 7.
      if (0 <= start && start < end && end <= this.length) {
         System.arraycopy(this.data, end, this.data, start, this.length - end);
         this.length -= end - start;
      }

      return this;
   }

   public DynamicByteBuffer removeFrom(int start) {
      return this.removeRange(start, this.length);
   }

   public DynamicByteBuffer replaceFrom(byte[] search, byte[] replacement, int from) throws SqlException {
      // A start position outside 0..length-1 returns the buffer unchanged; an empty search pattern
      // is never found, so it also returns at once.
      if (0 <= from && from < this.length) {
         while(true) {
            int index = indexOfFrom(search, from);
            if (index == -1) {
               return this;
            }

            int matchEnd = index + search.length;
            int replacementEnd = index + replacement.length;
            int delta = replacementEnd - matchEnd;
            // A negative delta (the replacement is shorter than the match) asks for negative extra
            // room, which ensureCapacity treats as already satisfied.
            this.ensureCapacity(delta);
            // The tail is shifted before the replacement is written, so the two never overwrite
            // each other. For "aXbXc", replacing "X" with "YY" at index 1 gives delta 1 and
            // "aYYbXc".
            System.arraycopy(this.data, matchEnd, this.data, replacementEnd, this.length - matchEnd);
            System.arraycopy(replacement, 0, this.data, index, replacement.length);
            // Searching resumes after the inserted text, so a replacement that contains the search
            // pattern is not replaced again.
            from = index + replacement.length;
            this.length += delta;
         }
      } else {
         return this;
      }
   }

   public DynamicByteBuffer replaceAll(byte[] search, byte[] replacement) throws SqlException {
      return this.replaceFrom(search, replacement, 0);
   }

   private void ensureCapacity(int minAdditional) throws HttpRuntimeException {
      // Grows to the required size plus a quarter, copying only valid bytes. For example, length
      // 250 plus 10 gives a new 325-byte array.
      int requiredLength = this.length + minAdditional;
      if (this.data.length < requiredLength) {
         try {
            byte[] bufferCopy = new byte[requiredLength + requiredLength / 4];
            System.arraycopy(this.data, 0, bufferCopy, 0, this.length);
            this.data = bufferCopy;
         } catch (OutOfMemoryError e) {
            // Running out of heap surfaces as an HttpRuntimeException instead of an Error.
            throw new HttpRuntimeException("Java heap space out of memory.");
         }
      }
   }

   /**
    * Checks whether target begins with source; an empty source always matches.
    */
   public static boolean startsWith(byte[] target, byte[] source) {
      if (target.length < source.length) {
         return false;
      } else {
         for(int i = 0; i < source.length; ++i) {
            if (target[i] != source[i]) {
               return false;
            }
         }

         return true;
      }
   }

   public static boolean endsWith(byte[] target, byte[] source) {
      if (target.length < source.length) {
         return false;
      } else {
         for(int i = 1; i <= source.length; ++i) {
            if (target[target.length - i] != source[source.length - i]) {
               return false;
            }
         }

         return true;
      }
   }

   public static int indexOfFrom(byte[] target, byte[] source, int from) {
      // A negative start is raised to 0, and the search runs to the end of the whole array.
      return indexOfRange(target, source, from < 0 ? 0 : from, target.length);
   }

   public static int indexOfRange(byte[] target, byte[] source, int from, int to) {
      // limit is one past the last start index where the whole pattern still ends before to. For
      // example, to 10 with a 3-byte pattern gives starts 0..7.
      int limit = to - source.length + 1;
      // An empty pattern, or one longer than the range, gives -1.
      if (source.length != 0 && limit >= 0) {
         byte first = source[0];

         for(int i = from; i < limit; ++i) {
            if (target[i] == first) {
               int k;
               for(k = 1; k < source.length && target[i + k] == source[k]; ++k) {
               }

               if (k == source.length) {
                  return i;
               }
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   public static int indexOf(byte[] source, byte[] target) {
      // Looks for target inside source; the argument order is the reverse of indexOfRange's
      // parameter names.
      return indexOfRange(source, target, 0, source.length);
   }

   public int indexOfFrom(byte[] pattern, int start) {
      // Unlike the static indexOfFrom, the search stops at length, not at the end of the array.
      return indexOfRange(this.data, pattern, start, this.length);
   }

   public int indexOfIn(byte[] pattern, int start, int end) {
      return indexOfRange(this.data, pattern, start, end);
   }

   public int indexOf(byte[] pattern) {
      return indexOfRange(this.data, pattern, 0, this.length);
   }

   public static int lastIndexOfRange(byte[] target, byte[] source, int from, int to) {
      // from is the highest index a match may end at, so it is moved back to the last possible
      // start. For example, from 9 with a 3-byte pattern starts at 7.
      from -= source.length - 1;
      if (from < 0) {
         return -1;
      } else {
         byte first = source[0];

         // to is an exclusive lower bound, so the usual -1 lets index 0 match.
         for(int i = from; i > to; --i) {
            if (target[i] == first) {
               int k;
               for(k = 1; k < source.length && target[i + k] == source[k]; ++k) {
               }

               if (k == source.length) {
                  return i;
               }
            }
         }

         return -1;
      }
   }

   public static int lastIndexOf(byte[] source, byte[] target) {
      return lastIndexOfRange(source, target, source.length - 1, -1);
   }

   public int lastIndexOfFrom(byte[] pattern, int start) {
      return lastIndexOfRange(this.data, pattern, start, -1);
   }

   public int lastIndexOf(byte[] pattern) {
      return lastIndexOfRange(this.data, pattern, this.length - 1, -1);
   }

   public byte byteAt(int idx) {
      return this.data[idx];
   }

   public byte[] copyBytes() {
      // The result is a new array of exactly length bytes, independent of later changes to the
      // buffer.
      byte[] copy = new byte[this.length];
      System.arraycopy(this.data, 0, copy, 0, this.length);
      return copy;
   }

   public byte[] copyRange(int start, int end) {
      // end is exclusive, and neither bound is checked against length.
      byte[] copy = new byte[end - start];
      System.arraycopy(this.data, start, copy, 0, end - start);
      return copy;
   }

   public byte[] copyFrom(int start) {
      return this.copyRange(start, this.length);
   }

   public int length() {
      return this.length;
   }

   public byte[] getRawBytes() {
      return this.data;
   }

   public String decodeRange(int index, int len, Charset charSet) {
      // Reads the backing array directly, so the range is not limited to the valid bytes.
      return new String(this.data, index, len, charSet);
   }

   public static boolean equals2(byte[] v1, byte[] v2) {
      // A null on either side gives false, even when both are null.
      if (v1 == null) {
         return false;
      } else if (v2 == null) {
         return false;
      } else if (v1.length != v2.length) {
         return false;
      } else {
         for(int i = 0; i < v1.length; ++i) {
            if (v1[i] != v2[i]) {
               return false;
            }
         }

         return true;
      }
   }

   public static boolean regionMatches(byte[] first, int tBegin, byte[] second, int oBegin, int len) {
      if (first == null) {
         return false;
      } else if (second == null) {
         return false;
      } else {
         // Negative start positions are raised to 0; the result is false if either region has
         // fewer than len bytes, and a len of zero matches.
         if (tBegin < 0) {
            tBegin = 0;
         }

         if (oBegin < 0) {
            oBegin = 0;
         }

         if (first.length - tBegin < len || second.length - oBegin < len) {
            return false;
         } else {
            for(int i = 0; i < len; ++i) {
               if (first[tBegin + i] != second[oBegin + i]) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   public static int indexOfAny(byte[] h, byte[][] n) {
      // Returns the index of the first candidate equal to h, or -1; a null h never matches.
      for(int i = 0; i < n.length; ++i) {
         if (equals2(h, n[i])) {
            return i;
         }
      }

      return -1;
   }

   public static byte[] slice(byte[] source, int offset, int count) {
      if (source == null) {
         return EMPTY;
      } else {
         // offset is clamped into 0..source.length and count to the bytes left after it. For
         // example, length 5, offset 3, count 10 copies 2 bytes.
         if (offset < 0) {
            offset = 0;
         } else if (offset > source.length) {
            offset = source.length;
         }

         if (count < 0) {
            count = 0;
         }

         if (offset + count > source.length) {
            count = source.length - offset;
         }

         return copyOf(source, offset, count);
      }
   }

   private static byte[] copyOf(byte[] source, int offset, int count) {
      byte[] bytes = new byte[count];
      System.arraycopy(source, offset, bytes, 0, count);
      return bytes;
   }

   /**
    * Returns as much of the buffer as forms complete UTF-8 characters and removes it, leaving the
    * bytes of a trailing partial sequence in place for the next call.
    */
   public String takeUtf8String() throws HttpRuntimeException {
      int back = 0;
      int lastBytes = 0;
      if (this.length == 0) {
         return "";
      } else {
         // Hold back the trailing bytes of an incomplete UTF-8 sequence.
         do {
            byte current = this.data[this.length - 1 - back];
            // An ASCII byte at the end (or reached while walking back) means nothing has to be
            // held back.
            if ((current & 128) == 0) {
               break;
            }

            boolean found = false;

            // Masks are tried from the longest sequence down, because a 4-byte lead such as 0xF0
            // also satisfies the shorter 3-byte mask.
            for(int i = UTF8_MASKS.length; i > 0; --i) {
               if ((current & UTF8_MASKS[i - 1]) == UTF8_MASKS[i - 1]) {
                  // A lead for an (i+1)-byte sequence found back bytes from the end is complete
                  // when i == back. For example, trailing bytes E2 82 give i 2 and back 1, so 2
                  // bytes are held back; E2 82 AC gives i 2 and back 2, so none are.
                  lastBytes = i - back == 0 ? 0 : back + 1;
                  found = true;
                  break;
               }
            }

            if (found) {
               break;
            }

            // A continuation byte (10xxxxxx) matches no mask, so the walk moves one byte further
            // back.
            ++back;
         } while(back < this.length);

         // If only continuation bytes were seen, lastBytes stays 0 and the whole buffer is
         // decoded.
         String result = StringUtils.newString(this.data, 0, this.length - lastBytes, "utf-8");
         // Shifts the held-back bytes to the front, so the next append continues the partial
         // sequence.
         this.removeRange(0, this.length - lastBytes);
         return result;
      }
   }

   @Override
   public String toString() {
      // Uses the platform default charset rather than the charset field.
      return new String(this.data, 0, this.length);
   }

   public String decodeString(int start, int end) throws SqlException {
      return StringUtils.newString(this.data, start, end - start, this.charset);
   }

   public String decode() throws SqlException {
      return StringUtils.newString(this.data, 0, this.length, this.charset);
   }

   private static void printBits(byte target) {
      byte cur = -128;

      for(int i = 0; i < 8; ++i) {
         String bit = (target & cur) == 0 ? "0" : "1";
         System.out.print(bit);
         cur = (byte)(cur >> 1);
      }

   }

   private static void printBytes(byte[] target) {
      for(int i = 0; i < target.length; ++i) {
         byte value = target[i];
         // Starts a new line before each byte that is not a continuation byte, so each sequence
         // prints on its own line.
         if ((value & -64) != -128) {
            System.out.println();
         }

         printBits(value);
         System.out.print(" ");
      }

   }

   /**
    * Reads test lines from a file and splits them on File.separator. It then checks that
    * takeUtf8String rebuilds each line from two chunks split at every byte position, and from
    * single bytes fed one at a time. Failures are printed, not thrown.
    */
   public static void runSelfTest(String[] argv) {
      try {
         String content = StringUtils.readFile("\\Dev\\acme\\ops\\oputils\\common\\RSBByteBufferTest.txt");
         String[] lines = StringUtils.split(content, File.separator);

         int i;
         byte[] bb;
         int j;
         for(i = 0; i < lines.length; ++i) {
            bb = StringUtils.toUtf8Bytes(lines[i]);

            for(j = 0; j < bb.length; ++j) {
               DynamicByteBuffer buf = new DynamicByteBuffer();
               if (bb.length < j + 1) {
                  break;
               }

               // The first call may hold back a partial character, which the second append must
               // then complete.
               buf.appendRange(bb, 0, bb.length - j);
               String p1 = buf.takeUtf8String();
               buf.appendRange(bb, bb.length - j, j);
               String p2 = buf.takeUtf8String();
               if (!(p1 + p2).equals(lines[i])) {
                  throw new Exception("The strings did not match as expected.");
               }
            }
         }

         for(i = 0; i < lines.length; ++i) {
            bb = StringUtils.toUtf8Bytes(lines[i]);
            StringBuffer sb = new StringBuffer();
            DynamicByteBuffer bbf = new DynamicByteBuffer();

            for(j = 0; j < bb.length; ++j) {
               bbf.appendByte(bb[j]);
               String s2 = bbf.takeUtf8String();
               sb.append(s2);
            }

            if (!sb.toString().equals(lines[i])) {
               throw new Exception("The strings did not match as expected.");
            }
         }
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }

   }

   static {
      UTF8_MASKS = new byte[]{-64, -32, -16, -8, -4};
   }
}
