/*
 * Growable byte buffer with a base capacity, where size counts the valid bytes at the front of
 * buffer. Writers either replace the content (the assign methods and writeString) or append to it
 * (the append methods, writeInt, writeByte), growing through ensureCapacity; writeBytes and
 * writeBytesRange choose between the two by whether the builder is empty. Static helpers search
 * and compare plain byte arrays, and the instance search methods run them over the live content.
 * charset, set through setCharset, is used only when converting strings to and from bytes.
 */
package DortaVio;

class ByteArrayBuilder
{  
  
  /**
   * Backing array; only the first size bytes are content, and it can be longer than size or be
   * replaced by a new array when it grows.
   */
  private byte[] buffer;
  private int size;  
  private String charset;
  /**
   * Base capacity that reset restores the buffer to.
   */
  private int capacity;
  
  ByteArrayBuilder()
  {
    this( 256 );
  }
  
  ByteArrayBuilder( byte[] bytes )
  {
    this( bytes, 0, bytes.length );    
  }
  
  ByteArrayBuilder( byte[] bytes, int start, int length )
  {
    // The range is copied into the 256-byte buffer, or into a new array of exactly its length when
    // it is 256 bytes or longer.
    this( 256 );
    assignRange( bytes, start, length );
  }
  
  ByteArrayBuilder( int initCapacity )
  {
    this.buffer = new byte[ initCapacity ];
    this.capacity = initCapacity;
  }
  
  ByteArrayBuilder setCharset( String charset )
  {
    this.charset = charset;
    return this;
  }
  
  void reset()
  {
    size = 0;
    // reset drops any growth by allocating a new array of capacity bytes, while clear only sets
    // size to zero and keeps the current array.
    if ( buffer.length != capacity )
    {
      buffer = new byte[ capacity ];
    }
  }
    
  void clear()
  {
    size = 0;
  }
    
  void setCapacity( int capacity )
  {
    this.capacity = capacity;
    reset();
  }
  
  ByteArrayBuilder assignRange( byte[] data, int start, int length )
  {
    // The array is reused only when strictly longer than length; an equal or longer range replaces
    // buffer with a copy of exactly length bytes, so the next append has to grow it.
    if ( buffer.length > length )
    {
      System.arraycopy( data, start, buffer, 0, length );      
    } else
    {
      buffer = 
        StringUtils.copyRange( 
          data, start, length );
    }
    size = length;
    return this;
  }

  ByteArrayBuilder assignPrefix( byte[] data, int length )
  {
    return assignRange( data, 0, length );
  }
  
  ByteArrayBuilder assign( byte[] data )
  {
    return assignPrefix( data, data.length );
  }
    
  /**
   * Replaces the current content with the string's bytes in charset instead of appending them.
   */
  ByteArrayBuilder writeString( String str )
  {
    return assign( StringUtils.getBytes( str, charset ) );
  }
  
  ByteArrayBuilder writeBytes( byte[] data )
  {
    // Assigning when empty and appending otherwise give the same content, but assign can swap in
    // an array of exact size.
    return ( size == 0 ) ? assign( data ) : append( data ); 
  }

  ByteArrayBuilder writeBytesRange( byte[] data, int start, int length )
  {
    return ( size == 0 ) ? assignRange( data, start, length ) : appendRange( data, start, length );
  }

  ByteArrayBuilder appendString( String str )
    throws CipherStateException 
  {
    return append( StringUtils.getBytes( str, charset ) );
  }
  
  ByteArrayBuilder append( byte[] bytes )
  {        
    return appendRange( bytes, 0, bytes.length );
  }
  
  ByteArrayBuilder appendRange( byte[] data, int start, int length )
  {
    // A null array is ignored and leaves the builder unchanged.
    if ( data != null )
    {      
      int size = length;                
      ensureCapacity( size );
      System.arraycopy( data, start, buffer, this.size, size );
      this.size += size;
    }
    return this;
  }
  
  ByteArrayBuilder writeInt( int data )
  {
    return append( StringUtils.intToBytes( data ) );
  }
  
  ByteArrayBuilder writeByte( byte b )
  {
    ensureCapacity( 1 );
    buffer[ size++ ] = b;
    return this;
  }
  
  ByteArrayBuilder removeRange( int start, int end )
  {    
    // Ranges outside the content, or empty ones, are ignored. Example: with size 10, removeRange(
    // 2, 5 ) moves bytes 5 to 9 down to 2 to 6, leaving size 7.
    if ( 0 <= start && start < end && end <= size ) 
    {
      System.arraycopy( buffer, end, buffer, start, size - end );
      size -= end - start;
    }
    return this;
  }

  ByteArrayBuilder truncateFrom( int start )
  {    
    return removeRange( start, size );
  }
  
  private void ensureCapacity( int added )
  {    
    // Growth adds a quarter on top of the needed size: size 100 with 20 added needs 120, so a
    // 150-byte array is allocated.
    int size = this.size + added;    
    if ( buffer.length < size )
    {   
      try
      {
        size += ( size / 4 );
        byte[] ndata = new byte[ size ];
        System.arraycopy( buffer, 0, ndata, 0, this.size );
        this.buffer = ndata;
      } catch ( OutOfMemoryError e1 )
      {
        throw new CipherStateException( 
          "Java heap space out of memory." );
      }     
    }
  }
  
  static boolean startsWith( byte[] data, byte[] prefix )
  {
    if ( data.length < prefix.length )
      return false;
    for (int i = 0; i < prefix.length; i++)
      if (data[i] != prefix[i])
        return false;
    return true;
  }
    
  static boolean endsWith( byte[] data, byte[] suffix )
  {
    if ( data.length < suffix.length ) 
    {
      return false;
    }
    // Compares from the last byte backward.
    for ( int i = 1; i <= suffix.length; i++)
    {
      if (data[data.length - i] != suffix[suffix.length - i]) 
      {
        return false;
      }
    }
    return true;
  }
  
  static int indexOfRange( byte[] data, byte[] key, int start, int end )
  {
    // i0 is one past the last start at which key still fits before end. Example: end 10 and a
    // 3-byte key give i0 8, so starts 0 to 7 are tried; an empty key or a key longer than the
    // range returns -1.
    int i0 = end - key.length + 1;
    if (key.length == 0 || i0 < 0)
    {
      return -1;
    }
    byte k0 = key[0];
    for (int i = start; i < i0; i++)
    {
      if ( data[i] != k0 )
      {
        continue;
      }
      int i1 = 1;
      while (i1 < key.length && data[i + i1] == key[i1])
      {
        i1++;
      }
      if ( i1 >= key.length )
      {
        return i;
      }
    }
    return -1;
  }  
  
  static int indexOf( byte[] data, byte[] key )
  {    
    return indexOfRange( data, key, 0, data.length );
  }
  
  /**
   * Searches the builder's own content for the given bytes from start up to size.
   */
  int indexOfFrom( byte[] data, int start )
  {    
    return indexOfRange( this.buffer, data, start, this.size );
  }
  
  int indexOfBytes( byte[] data )
  {    
    return indexOfRange( this.buffer, data, 0, this.size );
  }
  
  static int lastIndexOfRange( byte[] data, byte[] key, int start, int end )
  {
    // The first candidate is the latest start at which key ends by index start, and the loop stops
    // before end. Example: lastIndexOf over 10 bytes with a 3-byte key tries 7 down to 0.
    int i0 = start - (key.length - 1);
    if ( i0 < 0 )
    {
      return -1;
    }
    byte k0 = key[ 0 ];
    for ( int i = i0; i > end; i-- ) 
    {
      if ( data[ i ] != k0 )
      {
        continue;
      }
      
      int i1 = 1;
      while ( i1 < key.length && data[ i + i1 ] == key[ i1 ] )
      {
        i1++;
      }
      if ( i1 >= key.length ) 
      {
        return i;
      }
    }
    return -1;
  }
    
  static int lastIndexOf( byte[] data, byte[] key )
  {    
    return lastIndexOfRange( data, key, 
      data.length - 1, -1 );
  }

  byte byteAt( int pos )
  {
    return buffer[ pos ];
  }
  
  /**
   * Returns a copy trimmed to size, unlike getBuffer, which returns the backing array with any
   * spare bytes.
   */
  byte[] toByteArray()
  {
    byte[] output = new byte[ size ];
    System.arraycopy( buffer, 0, output, 0, size );    
    return output;
  }
  
  byte[] subArray( int start, int end )
  {       
    byte[] output = new byte[ end - start ]; 
    System.arraycopy( buffer, start, output, 0, end - start );
    return output;
  }
  
  byte[] sliceFrom( int start )
  {   
    return subArray( start, size );
  }
  
  int length()
  {
    return size;
  }
  
  byte[] getBuffer()
  {
    return buffer;
  }
  
  static boolean contentEquals( byte[] data1, byte[] data2 )
  {
    // A null on either side compares as not equal, even when both are null.
    if ( data1 != null && data2 != null )
    {
      if ( data1.length == data2.length ) 
      {
        for ( int i = 0; i < data1.length; i++ )
        {
          if ( data1[ i ] != data2[ i ] )
          {
            return false;
          }
        }
        return true;
      }      
    }
    return false;
  }
  
  static boolean regionMatches( byte[] a, int aoffset, byte[] b, int boffset, int length ) 
  {
    if ( a != null && b != null )
    {
      // Negative offsets are clamped to 0; if either array has fewer than length bytes from its
      // offset, the result is false.
      if ( aoffset < 0 ) 
      {
        aoffset = 0;
      }
      if ( boffset < 0 )
      {
        boffset = 0;
      }
      if ( a.length - aoffset >=length && b.length - boffset >= length )
      {                
        for ( int i = 0; i < length; i++ )
        {
          if ( a[ aoffset + i ] != b[ boffset + i ] )
          {
            return false;
          }
        }
        return true;
      }            
    }
    return false;
  }

  @Override
  public String toString()
  {
    // toString goes through StringUtils.toText, while decodeString uses the configured charset.
    return StringUtils.toText( 
      buffer, 0, size );    
  }
  
  public String decodeString()
    throws CipherStateException
  {
    return StringUtils.newString( 
      buffer, 0, size, charset );
  }
  
}
