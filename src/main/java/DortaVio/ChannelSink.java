package DortaVio;

/**
 * Stream that registers itself as the data listener of a request and
 * writes all data it receives into its buffer.
 */
public class ChannelSink extends AbstractStream implements DataListener {

    /**
     * Registers this sink, so the request's data arrives through receive.
     */
    @Override
    protected void attach(HttpRequest hr) {
        hr.setEventListener(this);
    }

    @Override
    protected void detach(HttpRequest hr) {
        // Clears the listener so no more data reaches this sink after it is detached.
        hr.setEventListener((DataListener)null);
    }

    /**
     * Called when data is pushed through the channel.
     */
    @Override
    public void receive(
        int connectionId
        ,long channelId
        ,int byteType
        ,byte[] b) {
        // The whole array is written; channelId and byteType are ignored, and a null array throws.
        super.write(connectionId, b, 0, b.length);
    }
}
