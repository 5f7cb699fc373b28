/*
 * Encodes and parses a constructed element with tag 48 made of three byte-valued children: name,
 * value and tag, in that order.
 */
package DortaVio;

class SequenceCodec extends BaseHandler
{
    ByteCodec nameCodec = new ByteCodec();
    ByteCodec valueCodec = new ByteCodec();
    ByteCodec tagCodec = new ByteCodec();

    public SequenceCodec()
    {
        tag = 48;
    }

    @Override
    public void encode(Encoder out) throws CipherException
    {
        Encoder child = new Encoder();
        nameCodec.encode(child);
        valueCodec.encode(child);
        tagCodec.encode(child);
        child.setTag(tag);
        out.add(child.getEncoded());
    }

    @Override
    protected int parseContent(byte[] encoded,int i)
    {
        i = nameCodec.parse(encoded,i);
        // Parsing stops at the first child that is not fully parsed and returns the index it
        // reached, without calling finishParse.
        if(!nameCodec.parsed)
            return i;
        i = valueCodec.parse(encoded,i);
        if(!valueCodec.parsed)
            return i;
        i = tagCodec.parse(encoded,i);
        if(!tagCodec.parsed)
            return i;
        i = finishParse(encoded,i);
        return i;
    }
}
