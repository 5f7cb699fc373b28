/*
 * Reads and writes a SEQUENCE of four child elements in a fixed order, each child handling its own
 * encoding; parsing stops at the first child that is not yet done.
 */
package DortaVio;

class Asn1ExtensionSequence extends AsnParser {
	/** SEQUENCE of version, serial number, signature and extensions, read and written in that order. */
	
	VersionElement version = new VersionElement();
	
	SerialNumberElement serialNumber = new SerialNumberElement();
	
	AlgorithmElement signature = new AlgorithmElement();
	
	ExtensionsElement extensions = new ExtensionsElement();
	
	public Asn1ExtensionSequence()
	{
		expectedTag = 0x30; //SEQUENCE
		
		// The extensions child is read and written under context-specific tag [0].
		extensions.expectedTag = 0xA0; // context-specific tag [0]
	}
	
	@Override
	public void writeTo(AsnWriter s) throws AsnException {
		
		AsnWriter content = new AsnWriter();
		version.writeTo(content);
		serialNumber.writeTo(content);
		signature.writeTo(content);
		extensions.writeTo(content);
		
		// All four children must already be written here, because the tag and length wrap only the
		// finished content.
		content.wrap(this.expectedTag);
		
        s.write(content.toByteArray());

	}

	@Override
	protected int readContent(byte[] raw, int pos) {
			
		pos = version.parse(raw, pos);
		// An incomplete child ends this pass and returns the position reached, so the later
		// children are not attempted.
		if(!version.done)
			return pos;
		
		pos = this.serialNumber.parse(raw, pos);
		if(!this.serialNumber.done)
			return pos;
		
		pos = this.signature.parse(raw, pos);
		if(!this.signature.done)
			return pos;
		
		pos = this.extensions.parse(raw, pos);
		if(!this.extensions.done)
			return pos;
		
		// skip end of content if necessary
		return skipEndOfContents(raw, pos);
	}


}
