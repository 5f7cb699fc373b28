package DortaVio;

import java.math.BigInteger;

/**
 * Decodes DER-encoded data representing a DSA private key.
 */
class DsaPrivateKeyDecoder extends AbstractKeyDecoder
{

  /**
   * Creates a new instance of this class.
   * @param key an array containing the DER-encoded representation of
   *   the private key to decode
   * @param password the password to set on the object
   */
  DsaPrivateKeyDecoder(byte[] key, String password)
  {
      // Every failure, including the format errors thrown below, is rewrapped by the outer catch
      // as code 280 with the password message.
      try
      {
        BinaryWriter2 bi = new BinaryWriter2(key);
        BinaryWriter2 paramReader = bi;
        try
        {
          bi.readSequenceHeader();
          // version, which we will ignore.
          bi.readVersion();
        }
        catch(Exception ex)
        {
          throw new WriteException(280, "Error decoding key: password was incorrect.");
        }

        byte[] encryptedKeyBytes = bi.readBytes();
        int peekTag = bi.peekTag();
        // Tags are tested as bit masks, not by equality, so a SEQUENCE tag 0x30 passes the 0x10
        // test and an INTEGER tag 0x02 passes the 2 test.
        if ((peekTag & 0x10) == 0x10)
        {
          // the domain parameters are wrapped in a nested sequence
          BinaryWriter2 wrapper = new BinaryWriter2(encryptedKeyBytes);
          wrapper.skipTag();
          paramReader = new BinaryWriter2(wrapper.readBytes());
          encryptedKeyBytes = paramReader.readBytes();
          peekTag = paramReader.peekTag();
        }
        
        if ((peekTag & 2) != 2) throw new WriteException(280, "Unknown ASN.1 format for DSA key.");

        // Signum 1 reads the bytes as an unsigned magnitude, so values are never negative. p, q
        // and g come from paramReader, the key values from bi.
        p = new BigInteger(1, encryptedKeyBytes);
        q = new BigInteger(1, paramReader.readBytes());
        g = new BigInteger(1, paramReader.readBytes());
        encryptedKeyBytes = bi.readBytes();
        
        peekTag = bi.peekTag();
        if((peekTag & 4) == 4)
        {
          // the key value is wrapped in an octet string
          bi = new BinaryWriter2(encryptedKeyBytes);
          encryptedKeyBytes = bi.readBytes();
          peekTag = bi.peekTag();
        }

        if ((peekTag & 2) != 2) throw new WriteException(280, "Unknown ASN.1 format for DSA key.");

        // With the optional field present the first integer is y and x follows; otherwise the only
        // integer is x.
        if(bi.hasOptionalField())
        {
          y = new BigInteger(1, encryptedKeyBytes);
          encryptedKeyBytes = bi.readBytes();
          peekTag = bi.peekTag();

          if ((peekTag & 2) != 2) throw new WriteException(280, "Unknown ASN.1 format for DSA key.");
        }

        x = new BigInteger(1, encryptedKeyBytes);
      }
      catch (Exception ex)
      {
        throw new WriteException(280, "Error decoding key: password was incorrect.");
      }

    // Reached only after a successful decode.
    setPassword(password);
  }

 
}
