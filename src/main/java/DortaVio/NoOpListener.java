/*
 * Implements DataListener with callbacks that ignore their arguments, for callers that need a
 * listener but no reactions.
 */
package DortaVio;

class NoOpListener implements DataListener {

    @Override
    public void onStatus(int statusCode, String statusText) {
    }

    @Override
    public void onNamedValue(String name, int value, String metadata) {
    }

    @Override
    public void onWarning(int severity, String message) {
    }

    @Override
    public void onCode(int code) {
    }

    @Override
    public void onError(int errorCode, String errorText) {
    }

    @Override
    public void onPair(String key, String value) {
    }

    @Override
    public void onTriple(int id, String name, String value) {
    }

    @Override
    public void onFlags(String name, boolean[] flags) {
    }

    @Override
    public void onEntry(String name, String value, String type, String category, String subtype, boolean flag) {
    }

    /**
     * The only callback with an effect: it sets flags[0] to accept the bytes, so the caller must
     * pass an array of at least one element.
     */
    @Override
    public void onBytesAccepted(byte[] data, String target, String type, String category, boolean[] flags) {
        flags[0] = true;
    }

    @Override
    public void onText(String message) {
    }

    @Override
    public void onCount(int count) {
    }

    @Override
    public void onNamedCount(String key, int value, String label) {
    }

    @Override
    public void onBlock(int index, long value, int size, byte[] data) {
    }
}
