/*
 * Parses a record header held in a flag byte and the optional fields it selects. Each call to
 * consume handles one chunk for the current state, picks the next state and passes expect the byte
 * count that the next state reads. The optional fields follow in the flag order 4, 8, 16, 2, and a
 * call to expect( 0 ) with no later state change ends the walk.
 */
package DortaVio;

class RecordParser extends ByteStreamParser
{
  
  int flags = 0;  
  int state = 100;
  ByteBuilder     io = new ByteBuilder();
          
  /**
   * Three bytes are requested before any state runs; state 100 passes over them without reading
   * them.
   */
  public RecordParser()
  {    
    expect( 3 );    
    state = 100;
  }

  @Override
  public void consume( byte[] read, int offset, int length )
  {        

    switch( state )
    {
      case 100:
      {   
        state = 110;
        expect( 1 );        
        break;
      }
      case 110:
      {
        // Flag 4 selects a field with a 2-byte length, flags 8 and 16 select one-byte steps that
        // end on a zero byte, and flag 2 selects a final 2-byte field. Example: flags 6 goes
        // through states 130, 131 and 160.
        flags = (int) read[ offset ];          
        state = 120;
        expect( 6 );
        break;
      }
      case 120:
      {
        // The 6 bytes after the flag byte are not read; only the flags choose the next field.
        if ( ( flags & 4 ) != 0 )
        {
          state = 130;
          expect( 2 );
        }  else 
        if ( ( flags & 8 ) != 0 )
        {
          state = 140;
          expect( 1 );
        }  else 
        if ( ( flags & 16 ) != 0 )
        {
          state = 150;
          expect( 1 );
        } else 
        if ( ( flags & 2 ) != 0 )
        {
          state = 160;
          expect( 2 );
        }  else
        {          
          expect( 0 );
        }        
        break;
      }
      case 130:
      {   
        // little-endian 16-bit length
        int length2 = ( ( read[ offset ] & 0xFF ) 
            + ( ( read[ offset + 1 ] & 0xFF ) << 8 ) );
        // Example: bytes 0x05 0x00 give length2 5, so state 131 takes the next 5 bytes, while a
        // zero length moves straight on to the checks for flags 8, 16 and 2.
        if ( length2 > 0 )
        {
          state = 131;
          expect( length2 ); 
        }  else 
        if ( ( flags & 8 ) != 0 )
        {
          state = 140;
          expect( 1 );
        }  else 
        if ( ( flags & 16 ) != 0 )
        {
          state = 150;
          expect( 1 );
        } else 
        if ( ( flags & 2 ) != 0 )
        {
          state = 160;
          expect( 2 );
        }  else
        {          
          expect( 0 );
        }        
        break;
      }      
      case 131:
      {          
        // The contents of the length-prefixed field are skipped, and this expect( 0 ) is
        // overridden when a later flag is set.
        expect( 0 );
        if ( ( flags & 8 ) != 0 )
        {
          state = 140;
          expect( 1 );
        }  else 
        if ( ( flags & 16 ) != 0 )
        {
          state = 150;
          expect( 1 );
        } else 
        if ( ( flags & 2 ) != 0 )
        {
          state = 160;
          expect( 2 );
        }  else
        {          
          expect( 0 );
        }        
        break;
      }      
      case 140:
      {
        byte oid = (byte) 
          ( read[ offset ] & 0xFF );
        // A nonzero byte leaves state and expected count unchanged, so the next call is handled in
        // state 140 again.
        if ( oid == 0 )
        {
          if ( ( flags & 16 ) != 0 )
          {
            state = 150;
            expect( 1 ); 
          }   else
          if ( ( flags & 2 ) != 0 )
          {
            state = 160;
            expect( 2 );
          }  else
          {          
            expect( 0 );
          }          
        }
        break;
      }
      case 150:
      {
        byte sigflags = (byte) 
          ( read[ offset ] & 0xFF );
        if ( sigflags == 0 )
        {
          if ( ( flags & 2 ) != 0 )
          {
            state = 160;
            expect( 2 );
          }  else
          {          
            expect( 0 );
          }           
        }
        break;
      }           
      case 160:
      {
        expect( 0 );
        break;
      }
      default:
      {
        break;
      }
    }
    
  }  
  
}
