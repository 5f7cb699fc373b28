package DortaVio;

public interface EventSink {

    void notifyCode(int code);

    void notifyCodeText(int code, String text);

    void notifyError(int code);

    void notifyPacket(int type, long length, int code, byte[] data);

}
