/*
 * Encodes a SEQUENCE that holds an algorithm identifier (a fixed OID followed by the curveName
 * OID) and then the publicKey bytes under tag 3; decoding is not handled here.
 */
package DortaVio;

class EcPublicKeyInfo extends ByteSink{

	String curveName;
	
	byte[] publicKey;
	
	public EcPublicKeyInfo()
	{
		expectedTag = 0x30; //SEQUENCE
	}
	
	@Override
	public void encodeTo(DataWriter s) throws AeadTagException {
		
		DataWriter algorithmId = new DataWriter();
		algorithmId.writeSequenceTag(); // write SEQUENCE Tag
        
		algorithmId.writeOid("1.2.840.10045.2.1");
		algorithmId.writeOid(this.curveName);
		
		// The finished algorithmId bytes are nested inside content, so algorithmId must be
		// complete before this point.
		DataWriter content = new DataWriter();
		content.writeSequenceTag(); // write Sequence Tag
		content.write(algorithmId.toByteArray());
		
		// write public key
		content.writeTagged(this.publicKey, 3);
		
		s.write(content.toByteArray());
	}

}
