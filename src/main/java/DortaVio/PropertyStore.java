/*
 * Keyed string properties: read, write as text or integer, remove and test presence; each call may
 * throw.
 */
package DortaVio;

public interface PropertyStore {
	public String getProperty(String key) throws Exception;
	public void setProperty(String key, String value) throws Exception;
	public void setIntProperty(String key, int value) throws Exception;
	void removeProperty(String key) throws Exception;
	public boolean hasProperty(String key) throws Exception;
}
