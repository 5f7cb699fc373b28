package DortaVio;

class Asn1OptionalFlagSequence extends BaseHandler {
	
	public Asn1OptionalFlagSequence()
	{
		expectedTag = 0x30; //SEQUENCE
		// The flag field expects tag 1, the same byte value that readFlag checks for.
		flagField.setExpectedTag(1); // boolean tag
	}
	
	AsnHeaderElement headerField = new AsnHeaderElement();
	
	BaseHandler flagField = new BaseHandler();
	
	AsnValueElement valueField = new AsnValueElement();
	
	/** whether the flag has been read */
	private boolean flagRead = false;
	
	@Override
	public void encodeTo(Encoder s) throws CipherException {
		
		Encoder content = new Encoder();
		
		headerField.encodeTo(content);
		
		// The flag field is written only when ignoreLength is set, the same condition under which
		// decoding parses it.
		if(this.flagField.getIgnoreLength())
			this.flagField.encodeTo(content);
				
		valueField.encodeTo(content);

		content.wrap(this.expectedTag);
		
        s.write(content.toByteArray());
	}

	@Override
	protected int decodeFrom(byte[] raw, int pos) {// decode Asn.1 tag in offset position.
		
		/* for the first and last field, always defined */
		pos = this.headerField.parse(raw, pos);
		
		if(!headerField.content)
			return pos;
		
		// Presence of the flag is decided once, from the byte at the current position, before the
		// flag field is parsed.
		if(!this.flagRead){
			
			// No byte is left to inspect, so flagRead stays false and nothing further is parsed.
			if(pos >= raw.length){
				return pos;
			}
			
			this.readFlag(raw, pos);
		}
		
		/* parse the flag field when necessary*/
		if(this.flagField.getIgnoreLength()){
			pos = this.flagField.parse(raw, pos);
			
			if(!flagField.parsed)
				return pos;
		}
		
		/* last read value field */
		pos = this.valueField.parse(raw, pos);
		
		if(!valueField.content)
			return pos;
				
		// skip end of content if necessary
		return skipEndOfContents(raw, pos);
	}
	
	private void readFlag(byte[] raw, int pos) {
	
		// A byte of 0x01 here marks the optional flag as present; any other byte means it is
		// absent.
		if(unsignedByte(raw, pos) == 0x01)
		{
			this.flagField.setIgnoreLength(true);
		}
		else
		{
			this.flagField.setIgnoreLength(false);
		}
		
		this.flagRead = true;
	}
}
