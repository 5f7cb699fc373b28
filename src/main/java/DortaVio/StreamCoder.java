package DortaVio;

/**
 * A coder reading its decoder states ({@link #inputs}) and writing its encoder states
 * ({@link #outputs}) as streams.
 */
abstract class StreamCoder extends Coder
{
	/** The streams the coder reads (the decoder states). */
	protected final DecoderStates inputs;
	/** The streams the coder writes (the encoder states). */
	protected final EncoderStates outputs;

	protected StreamCoder(CoderInfo mi)
	{
		super(mi);
		inputs = decoderStates;
		outputs = encoderStates;
	}

	protected StreamCoder(long id)
	{
		super(id);
		inputs = decoderStates;
		outputs = encoderStates;
	}

	public CoderInfo getInfo()
	{
		return getMethodInfo();
	}

	/** Sets the input stream at the index (subclasses that keep the stream override this). */
	public void initInput(int index, InputSource ctx)
	{
		super.setDecoder(index, ctx instanceof DecoderState ? (DecoderState) ctx : new DecoderState(ctx.getInputStream(), 0));
	}

	/** Sets the output stream at the index (subclasses that keep the stream override this). */
	public void initOutput(int index, OutputTarget ctx)
	{
		super.setEncoder(index, ctx instanceof EncoderState ? (EncoderState) ctx : new EncoderState(ctx.getOutputStream(), 0));
	}

	@Override
	public void setDecoder(int index, DecoderState prg)
	{
		initInput(index, prg);
	}

	@Override
	public void setEncoder(int index, EncoderState prg)
	{
		initOutput(index, prg);
	}

	/** Copies the first input to the first output (whole, or size bytes when the output size is known). */
	protected void copy(java.io.InputStream in, java.io.OutputStream out, long size) throws java.io.IOException
	{
		byte[] buffer = new byte[65536];
		long left = size;
		while (size <= 0 || left > 0)
		{
			int want = size > 0 && left < buffer.length ? (int) left : buffer.length;
			int n = in.read(buffer, 0, want);
			if (n < 0)
			{
				break;
			}
			out.write(buffer, 0, n);
			left -= n;
		}
	}
}
