package DortaVio;

/**
 * Task that writes the cipher-processed source bytes of its context to the context's output.
 */
final class BinaryStreamSource extends BaseTask {

	private PrepareResponse cipherSpec;

	public BinaryStreamSource(ConnectionContext context, PrepareResponse cipherSpec) {
		super(context);
		this.cipherSpec = cipherSpec;
	}

	@Override
	public long getLength() {
		// length unknown
		return -1;
	}

	/**
	 * Writes the processed bytes to the output.
	 */
	@Override
	public void execute() throws RuntimeException {
		byte[] sourceBuffer = new byte[0];
		try {
			sourceBuffer = CipherUtil.encode(context.getAlgorithm(), this.cipherSpec, false, context.getKey(), context.getIv());

		} catch (Exception e) {
			throw new RuntimeException(WriteException.toMessage(e), e);
		}

		context.getOutput().write(sourceBuffer, 0, sourceBuffer.length);
	}

}
