/*
 * Callback that receives a key, an IV, or an error code together with its description.
 */
package DortaVio;

public interface DataListener2
{
    void setKey(byte[] k);
    void setIv(byte[] iv);
    void setError(int errCode, String description);
}
