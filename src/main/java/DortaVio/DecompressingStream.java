/*
 * Sends the first input through a byte filter picked by the coder id and writes the result to the
 * first output. code() first picks the filter, which, unless lenient, gets the stored properties.
 * decodeWithSize then keeps filling a 131072-byte buffer, writes what the filter reports as done
 * and carries the unfiltered tail into the next read.
 */
package DortaVio;

class DecompressingStream extends StreamCoder{

	private byte[] outputBytes = new byte[0];
	private byte[] buffer;
	private boolean hasLength;
	private long bytesWritten;
	private long totalLength;
	private CoderFilter decoder = null;
	private boolean lenient = false;

	public DecompressingStream(boolean lenient, long propertiesValue){
		this(lenient, CoderInfo.forId(propertiesValue));
	}

	public DecompressingStream(boolean lenient, CoderInfo info){
		super(info);
		buffer = new byte[131072];
		this.lenient = lenient;
	}


	private void resetState(){
		bytesWritten = 0;
		hasLength = false;
		decoder.reset();
	}

	private void selectDecoder(){
		long id = getInfo().id;
		if (id == 50528515L) decoder = new X86Filter();
		else if (id == 3L) decoder = new DeltaFilter();
		if (!lenient && decoder != null) decoder.setProperties(outputBytes);
	}

	@Override
	public void code() throws ArchiveException{
		selectDecoder();
		decodeWithSize(0);
	}

	/**
	 * When a total length is known, the write is capped at what is still owed. With totalLength
	 * 1000 and 990 already written, a 50-byte chunk writes only 10.
	 */
	private void writeChunk(EncoderState sink, int bytesRead){
		int temp = bytesRead;
		if (hasLength) {
			long remaining = totalLength - bytesWritten;
			if (bytesRead > remaining) temp = (int)remaining;
		}
		writeBytes(sink, buffer, 0, temp);
		bytesWritten += temp;
	}

	private void writeBytes(EncoderState sink, byte[] data, int offset, int length){
		sink.write(data, offset, length);
	}

	private void decodeWithSize(long streamSize){
		resetState();
		int buffPos = 0;
		hasLength = streamSize != 0;
		if (hasLength)
			totalLength = streamSize;
		while (!hasLength || bytesWritten < totalLength) {
			int bufferLen = inputs.get(0).read(buffer, buffPos, 131072 - buffPos);
			if (bufferLen < 0)
				bufferLen = 0;
			int temp = buffPos + bufferLen;
			int outputLen = decoder.filter(buffer, temp, lenient);
			// A result larger than the filled length means the filter wants more bytes than are
			// held, so the gap is zero-filled and the filter runs again.
			if (outputLen > temp) {
				for (; temp < outputLen; temp++) buffer[temp] = 0;
				outputLen = decoder.filter(buffer, temp, lenient);
			}
			EncoderState sink = outputs.get(0);
			// A result of zero writes the leftover bytes unfiltered and ends decoding. With
			// nothing held, the loop simply stops.
			if (outputLen == 0) {
				if (temp == 0) break;
				writeChunk(sink, temp);
				return;
			}
			writeChunk(sink, outputLen);
			// move the unprocessed tail to the start of the buffer
			int i;
			for (i = 0; outputLen < temp; ) buffer[i++] = buffer[outputLen++];
			// For example, with 103 bytes held and 98 filtered, 5 bytes move to the front and the
			// next read fills from index 5.
			buffPos = i;
		}
	}

	@Override
	public byte[] getProperties(){
		if (decoder != null)
			return decoder.getProperties();
		return outputBytes;
	}

	@Override
	public void setProperties(byte[] bytes){
		outputBytes = bytes;
	}

}
