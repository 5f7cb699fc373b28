/*
 * Encodes and decodes three integer fields in a fixed order under type code 48.
 */
package DortaVio;

class TripleStageCodec extends EncodedStructure
{
    IntegerField firstStage = new IntegerField();
    IntegerField secondStage = new IntegerField();
    IntegerField thirdStage = new IntegerField();

    public TripleStageCodec()
    {
        typeCode = 48;
    }

    @Override
    public void writeTo(PacketWriter writer) throws EncodingException
    {
        PacketWriter sub = new PacketWriter();

        this.firstStage.encode(sub);
        this.secondStage.encode(sub);
        this.thirdStage.encode(sub);

        // The tag is written to the sub-writer after the three fields, and the sub-writer's bytes
        // are then copied into writer.
        sub.writeTag(typeCode);

        writer.write(sub.toByteArray());
    }

    @Override
    protected int decodeStages(byte[] b, int bi)
    {
        // Decoding can stop partway. Each field returns the next index, and an incomplete field
        // returns the index reached so far without reading later fields or the tail.
        bi = this.firstStage.decode(b, bi);

        if (!this.firstStage.complete)
            return bi;

        bi = this.secondStage.decode(b, bi);

        if (!this.secondStage.complete)
            return bi;

        bi = this.thirdStage.decode(b, bi);

        if (!this.thirdStage.complete)
            return bi;

        return decodeTail(b, bi);
    }
}
