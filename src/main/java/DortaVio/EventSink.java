package DortaVio;

/**
 * Only onConnecting has a default body, so implementers must supply the other five methods.
 */
public interface EventSink {

    void notifyCode(int code);

    void notifyCodeText(int code, String text);

    void notifyError(int code);

    void notifyPacket(int type, long length, int code, byte[] data);

    /** A named event with its values (a log line for the proxy server's callback); output, when given, receives the answer. */
    void fireEvent(String name, ParameterSet input, ParameterSet output);

    /** A client connects; clear accept[0] to refuse it. */
    default void onConnecting(String connectionId, int code, boolean[] accept) {
    }

}
