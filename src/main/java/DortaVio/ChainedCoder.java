/*
 * Handles input in two stages: first consumes bytes until finished, second continues from the
 * returned offset, and finish runs only once second is done. writeTo serializes both into a
 * scratch writer, applies writeHeader with blockSize 48, then writes its bytes.
 */
package DortaVio;

class ChainedCoder extends ByteSink {
	OutputBuffer first = new OutputBuffer();
	SecondaryBuffer second = new SecondaryBuffer();

	public ChainedCoder() {
		this.blockSize = 48;
	}

	@Override
	public void writeTo(DataWriter writer) throws AeadTagException {
		DataWriter temp = new DataWriter();
		first.writeTo(temp);
		second.writeTo(temp);
		temp.writeHeader(this.blockSize);
		writer.write(temp.toBytes());
	}

	@Override
	protected int process(byte[] data, int offset) {
		int argOffset = first.process(data, offset);
		if (!first.finished) return argOffset;
		argOffset = second.parse(data, argOffset);
		if (!second.done) return argOffset;
		return finish(data, argOffset);
	}
}
