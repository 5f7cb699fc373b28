/*
 * Collects the raw bytes that a NameSequence parser consumes across successive buffers, so that
 * writeTo can replay them exactly. When nothing has been captured, writeTo serialises the parsed
 * sequence instead.
 */
package DortaVio;

class OutputBuffer extends ByteSink
{
    byte[] data = null;
    NameSequence data2 = new NameSequence();


    @Override
    public void writeTo(DataWriter stream) throws AeadTagException
    {
        if (data != null)
            stream.write(data);
        else
            data2.writeTo(stream);
    }


    @Override
    public int process(byte[] buffer, int offset) throws AeadTagException
    {
        // Once the sequence is complete, further input is not consumed and the offset comes back
        // unchanged.
        if (finished)
            return offset;

        int start = offset;
        offset = data2.parse(buffer, offset);
        if (data == null)
        {
            data = StringUtils.copyRange(buffer, start, offset - start);
        }
        else
        {
            // Each call grows data by the consumed count, so 10 held bytes plus 6 consumed give a
            // 16-byte array.
            byte[] temp = new byte[data.length + (offset - start)];
            ByteArrays.copy(data, 0, temp, 0, data.length);
            ByteArrays.copy(buffer, start, temp, data.length, offset - start);
            data = temp;
        }

        finished = data2.complete;

        return offset;
    }
}
