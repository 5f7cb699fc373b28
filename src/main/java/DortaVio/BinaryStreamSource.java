package DortaVio;

/**
 * Task that writes the cipher-processed source bytes of its context to the context's output.
 */
final class BinaryStreamSource extends BaseTask {

	private CipherSpec cipherSpec;

	public BinaryStreamSource(ConnectionContext context, CipherSpec cipherSpec) {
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
			sourceBuffer = CipherUtil.transform(context.getSource(), this.cipherSpec, false, context.getIv(), context.getTag());

		} catch (Exception e) {
			throw new RuntimeException(WriteException.toMessage(e), e);
		}

		context.getOutput().write(sourceBuffer, 0, sourceBuffer.length);
	}

}
