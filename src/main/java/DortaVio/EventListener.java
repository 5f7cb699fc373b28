/*
 * Callback contract for reporting status, codes, messages, warnings, raw data, text, counts and
 * progress, each through its own method.
 */
package DortaVio;

public interface EventListener {
    void notifyStatus(String id, int type, String message);
    void onCode(int code);
    void onMessage(int type, String message);
    void onWarning(int warningCode, String message);
    void onData(byte[] data, String source, String property, String format, boolean[] flags);
    void onText(String text);
    void onCount(int count);
    void onProgress(int type, long current, int total);
}
