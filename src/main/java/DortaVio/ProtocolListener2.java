/*
 * Declares fourteen callbacks with no default bodies, so every implementer must supply all of
 * them; the interface itself sets no order in which they are called.
 */
package DortaVio;

/**
 * Receives protocol events.
 * 
 */
public interface ProtocolListener2 {

    void onEvent(int kind, String event);

    /**
     * Overload of onEvent that takes the kind as text plus an int outcome, where the other form
     * takes the kind as an int.
     */
    void onEvent(String kind, int outcome, String event);

    void onWarning(int severity, String warning);

    void onStateChange(int dataCenter);

    void onError(int severity, String error);

    void onProperty(String name, String value);

    void onDetail(int severity, String detail, String depth);

    void onFlags(String name, boolean[] valueSet);

    void onSession(String sessionId, String sessionName, String sessionValue2, String sessionValue3, String scopeIdentifier, boolean sessionValue4);

    void onData(byte[] dataBuffer, String dataName, String dataType, String dataValue, boolean[] resend);

    void onMessage(String message);

    void onCount(int count);

    void onNamed(String name, int value, String text);

    void onProgress(int value, long stage, int background);
}
