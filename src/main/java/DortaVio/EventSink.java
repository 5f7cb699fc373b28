package DortaVio;

public interface EventSink {

    void notifyCode(int code);

    void notifyCodeText(int code, String text);

    void notifyError(int code);

    void notifyPacket(int type, long length, int code, byte[] data);

    /** A client connects; clear accept[0] to refuse it. */
    default void onConnecting(String connectionId, int code, boolean[] accept) {
    }

}
