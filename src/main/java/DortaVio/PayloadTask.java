package DortaVio;

/**
 * A task that transforms a payload with CipherUtil and writes the result
 * to the context's output stream.
 */
final class PayloadTask extends BaseTask {
    private final ByteSource2 payload;

    /**
     * Constructs a new payload task.
     *
     * @param ctx The context used to cache state information between tasks.
     * @param payload The payload to transform.
     */
    public PayloadTask(ConnectionContext ctx, ByteSource2 payload) {
        super(ctx);
        this.payload = payload;
    }

    /**
     * Transforms the payload using the context's key and IV and writes the bytes out.
     */
    @Override
    public void execute() throws RuntimeException {
        // The key and IV are read from the context when the task runs, not when it is built. The
        // whole result is held in memory before it is written.
        byte[] bytes = 
            CipherUtil.transform(context.getKey(), payload, context.getIv());
            context.getOutputStream().write(bytes, 0, bytes.length);
    }

    @Override
    public long getSize() {
        // Always -1; no size is computed before execute runs.
        return -1;
    }
}
