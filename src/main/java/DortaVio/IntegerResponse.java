/*
 * Decodes a big-endian two's-complement integer of up to four content bytes under tag 2, and
 * writes value back through the encoder.
 */
package DortaVio;

class IntegerResponse extends ByteSink
{
    int value;

    public IntegerResponse()
    {
        this.tag = 2;
    }

    @Override
    public void encodeValue(DataWriter encoder)
    throws AeadTagException
    {
        encoder.writeInteger(this.value, this.tag);
    }

    @Override
    protected void decodeBody() 
    {
        if (this.length > 4) {
            throw new AeadTagException(446, "Error decoding.");
        }

        // Seeding with -1 when the top bit is set extends the sign, so the bytes FF 7F give -129.
        this.value = ((this.contents[0] & 0x80) != 0 ? -1 : 0);
        for (int i = 0; i < this.length; i++)
            this.value = (this.value << 8 | this.contents[i] & 0xFF);
    }
}
