package DortaVio;

/**
 * This class encodes binary content and writes it to the output of the connection context.
 */
final class BinaryContentWriter extends BaseTask{
	
	@Override
	public long getSize() {
		
		// The size is the raw binary length, not the length of the encoded bytes written later.
		return this.binary.getLength();
	}
	 
	/**
	 * Initializes a new instance of the BinaryContentWriter class.
	 * @param context ConnectionContext
	 * @param binary the binary content
	 */
	public BinaryContentWriter(final ConnectionContext context, final BinaryData binary) {
		super(context);
		this.binary = binary;
	}
	 
	/**
	 * Write binary content to the context output
	 * @throws RuntimeException exception while encoding content
	 */
	@Override
	public void writeContent() throws RuntimeException{
		byte[] encryptKey = new byte[0];
		try {
			// encode the binary using the context's algorithm, key and iv
			encryptKey = CipherUtil.encode(this.context.getAlgorithm(), this.binary, false, this.context.getKey(), this.context.getIv());
		}
		catch (Exception e) {
			// Any encoding failure becomes an unchecked exception, so nothing reaches the output.
			throw new RuntimeException(WriteException.describe(e),e);
		}
		// The whole encoded array is written in one call.
		this.context.getOutput().write(encryptKey, 0, encryptKey.length);
	}	
	
	private final BinaryData binary;
}
