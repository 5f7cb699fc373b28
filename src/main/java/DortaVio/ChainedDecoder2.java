/*
 * Serializes and scans a two-stage record: a header field followed by a body field. Scanning
 * resumes the body at the offset where the header stopped, and finishScan runs only after both
 * stages report complete. Writing buffers both stages before one write to the target.
 */
package DortaVio;

class ChainedDecoder2 extends ByteSink {
	HeaderField stageOne = new HeaderField();

	BodyField stageTwo = new BodyField();

	/**
	 * Creates a new instance of ChainedDecoder2
	 */
	public ChainedDecoder2()
	{
		super();
		this.tag = 48;
	}

	@Override
	public void writeTo(DataWriter outStream) throws AeadTagException
	{
		DataWriter tempOut = new DataWriter();
		this.stageOne.writeTo(tempOut);
		this.stageTwo.writeTo(tempOut);
		tempOut.flush();
		outStream.write(tempOut.toByteArray());
	}

	@Override
	protected int scanBytes(byte[] output, int outOffset)
	{
		int ret = stageOne.scan(output, outOffset);

		if ( !stageOne.complete)
			return ret;

		// each stage returns the offset where it stopped
		ret = stageTwo.scan(output, ret);

		if ( !stageTwo.complete)
			return ret;

		return ( finishScan(output, ret));
	}
}
