/*
 * Encodes and decodes a versioned sequence under outer tag 0x30 whose layout depends on the
 * header's version value. After the header comes either the version-1 or the version-3 section,
 * then a fixed section and an optional part under tag 0xA0. Two more fixed sections follow, then a
 * final optional part under tag 0xA1. writeTo emits them in that order into a scratch buffer and
 * wraps it. parseFrom reads them back, stopping with the current offset at the first incomplete
 * required part, and decides each optional part's presence once, recording it in a checked flag.
 */
package DortaVio;

class VersionedPacket extends BaseHandler {
	VersionNumber header = new VersionNumber();
	VersionOneSection sectionOne = new VersionOneSection();
	VersionThreeSection sectionThree = new VersionThreeSection();
	SequenceSection sectionFour = new SequenceSection();
	OptionalSection optionalOne = new OptionalSection();
	SectionBase sectionSix = new SequenceSection();
	DataSection sectionSeven = new DataSection();
	BaseResetter optionalTwo = new BaseResetter();
	
	private boolean checkedOne = false;
	private boolean checkedTwo = false;
	
    public VersionedPacket() {
        tag = 0x30;
        // Both optional parts start absent, so writeTo omits them until something marks them
        // present.
        optionalOne.setPresent(false);
        optionalTwo.setPresent(false);
        optionalOne.tag = 0xA0;
        optionalTwo.tag = 0xA1;
    }

    @Override
    public void writeTo(Encoder out) throws CipherException {
        Encoder buffer = new Encoder();
        header.writeTo(buffer);
        // Version 1 writes the first section and version 3 writes the third section under tag
        // 0x80; any other value writes neither.
        if (header.value == 1) {
        	sectionOne.writeTo(buffer);
        } else if (header.value == 3) {
        	sectionThree.tag = 0x80;
        	sectionThree.writeTo(buffer);
        }
        
        sectionFour.writeTo(buffer); 
        if (optionalOne.isPresent()) {
        	optionalOne.setTag(0xA0); 
        	optionalOne.writeTo(buffer);
        }

        sectionSix.writeTo(buffer);
        sectionSeven.writeTo(buffer);
        if (optionalTwo.isPresent()) {
        	optionalTwo.setTag(0xA1); 
        	optionalTwo.writeTo(buffer);
        }

        buffer.wrap(tag); 
        out.write(buffer.toByteArray());
    }

    @Override
    protected int parseFrom(byte[] data, int offset) {
        offset = header.parse(data, offset); 
        if (!header.parsed)
            return offset;

        if (header.value == 1) {
            offset = sectionOne.parse(data, offset);
            if (!sectionOne.parsed) return offset;
        } else if (header.value == 3) { 
            offset = sectionThree.parse(data, offset);
            if (!sectionThree.parsed) return offset;
        } else { 
            // Any header value other than 1 or 3 ends the parse with error code 446.
            throw new CipherException(446, "not supported version number");
        }

        offset = sectionFour.parse(data, offset);
        if (!sectionFour.parsed) return offset;
 
        if (!checkedOne) {
            if (offset >= data.length)
                return offset;

            readOptionalOne(data, offset);
        }

        if (optionalOne.isPresent()) {
            offset = optionalOne.parse(data, offset);
        }
        
        offset = sectionSix.parse(data, offset);
        if (!sectionSix.parsed) return offset;
        
        offset = sectionSeven.parse(data, offset);
        if (!sectionSeven.parsed) return offset;
        
        // The second optional part is only looked for while bytes remain, so data that ends right
        // after the seventh section parses without it.
        if (offset < data.length) {
            if (!checkedTwo) {
                readOptionalTwo(data, offset);
            }
			
            if (optionalTwo.isPresent()) {
                offset = optionalTwo.parse(data, offset);
            }
        }
		
        return finishParse(data, offset);
    }

    protected void readOptionalOne(byte[] data, int offset) {
        if (peekTag(data, offset) == 0xA0) {
            optionalOne.setPresent(true);
        } else {
            optionalOne.setPresent(false);
        }
        
        checkedOne = true;
    }
    
    protected void readOptionalTwo(byte[] data, int offset) {
        int tagValue = peekTag(data, offset);
        // The peeked tag is masked. 0xA1 & 0xA0 gives 0xA0, so it counts as present, as does 0xA0
        // itself. 0x80 & 0xA0 gives 0x80, so it does not.
        if ((tagValue & 0xA0) == 0xA0) {
            optionalTwo.setPresent(true);
        } else {
            optionalTwo.setPresent(false);
        }
        
        checkedTwo = true;
    }
}
