/*
 * Encodes and parses a constructed element with tag 48. It holds a header element followed by an
 * implicitly tagged body element, always in that order.
 */
package DortaVio;

class AuthSequenceCodec extends EncoderBase
{
    HeaderCodec headerCodec = new HeaderCodec();
    EncoderBase bodyCodec = new EncoderBase();
		
    public AuthSequenceCodec()
    {
        tag = 48;
        bodyCodec.setExplicit(false);
    }

    @Override
    public void encode(BinaryWriter2 out) throws WriteException
    {
        BinaryWriter2 child = new BinaryWriter2();
        headerCodec.encode(child);
        bodyCodec.encode(child); 
        child.setSequence();
        out.add(child.getEncoded());
    }	
		
    @Override
    protected int parseContent(byte[] encoded,int i)
    {
        int iNextIndex = headerCodec.parse(encoded,i);
        // Stops at the first child that is not fully parsed and returns the index it reached,
        // skipping both decodeBody and finishParse.
        if(!headerCodec.parsed)
            return iNextIndex;
        iNextIndex = bodyCodec.parse(encoded,iNextIndex);
        if(!bodyCodec.parsed)
            return iNextIndex;
        bodyCodec.decodeBody();
        iNextIndex = finishParse(encoded,iNextIndex);			
        return iNextIndex;
    }
}
