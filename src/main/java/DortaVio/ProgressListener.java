/*
 * Callback interface, extending BaseListener, for receivers of progress, status, record and flag
 * notifications; every method is abstract and returns nothing.
 */
package DortaVio;

public interface ProgressListener extends BaseListener
{
	public abstract void onNamedValue(String identifier, int rowNum, String data);
	
	public abstract void onPair(String name, String lastRecord);
	
	public abstract void onTriple(String num, String errMessage, String cardHandle);
	
	public abstract void onNotice(String realName, String realSize, String schemaPath);
	
	public abstract void onRecord(String attrValdata, String alias, String created, String source, 
			String hash, long size);
	
	public abstract void onDetails(String name, long expireDate, String headerDecimal, String schemaPath, 
			String subject, String isSelfSignedcert, String fQDN, String entityName, String organType);
	
	public abstract void onStatus(int padding, String x1);
	
	public abstract void onCode(int value1);
	
	/**
	 * The two onProgress overloads differ by parameter types: counters and a comment here, and a
	 * byte buffer with a name, position and length below.
	 */
	public abstract void onProgress(int numberOfBytesWritten, long bytesEncoded, int bytesDecoded, String comment);
	
	public abstract void onIndex(int bytes);
	
	public abstract void onProgress(byte[] data, String fileName, long position, int length);
	
	public abstract void onFlags(String text, boolean[] value);
}
