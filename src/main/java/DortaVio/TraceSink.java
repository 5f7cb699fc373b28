/*
 * Callback contract for writing data chunks, reporting numeric codes with fallback messages, and
 * logging source-location lines or formatted messages; it declares no behavior of its own.
 */
package DortaVio;

public interface TraceSink {
		
	public void writeChunkSized(byte[] data, String family, String signature, String filePath, int dataOffset, int dataSize);
	
	public void writeChunk(byte[] data, String family, String signature, String filePath, boolean initializing);
	
	public void reportCode(int program, String fallbackMessage);
	
	public void logLine(String symbolFile, int symbolLine, String methodName, int linePosition);
	
	public void reportCodeDetail(int program, String fallbackMessage, String s);
	
	public void logMessage(String format);
}
