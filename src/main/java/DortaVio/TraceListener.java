/*
 * Declares the callbacks that receive trace output: status and plain messages, named values, name
 * pairs and triples, indented details, progress records with byte counts, and byte blobs, most of
 * them tagged with an integer severity.
 */
package DortaVio;

public interface TraceListener extends TraceBase
{
	public void reportStatus(int severity, String message);
	public void reportNamedValue(String name, int severity, String value);
	public void reportRecord(String prop, String category, boolean includeCaption, long bytesProcessed, String bytesLabel, boolean needTimerString);
	public void reportMessage(int severity, String message);
	public void reportPair(int severity, String leftName, String rightName);
	public void reportTriple(int severity, String leftName, String middleName, String rightName);
	public void reportDetail(int severity, String message, String indent);
	public void reportBlob(int severity, String caption, String bytesLabel, long bytesProcessed, int bytesValue, byte[] blobBytes, boolean[] escapedChars);
}
