/*
 * Receives parser events: byte chunks with a string and a start offset, status codes with their
 * text, and completion.
 */
package DortaVio;

public interface ParseEventSink {

	void onBytes(byte[] b, String string, int start);

	void onStatus(int code, String status);

	void onComplete();

}
