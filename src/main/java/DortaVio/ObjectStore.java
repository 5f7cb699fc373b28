/*
 * Operations on named entries, keyed by code or by name, and on named files and directories. Every
 * method returns void, so any result can only reach the caller through array parameters such as
 * byte[] buffer, boolean[] status, boolean[] verified and String[] subDirs.
 */
package DortaVio;

public interface ObjectStore {

    void addEntryByCode(int code, String value);

    void addEntryByName(String key, int code, String value);

    void removeEntryByCode(int code, String name);

    void renameEntryByCode(int code, String name);

    void setEntryValue(int code, String name, String value);

    void open(String name);

    void writeBytes(String name, byte[] bytes);

    void close(String name);

    void delete(String name);

    void readBytes(String fileName, String dirName, byte[] buffer, boolean[] status);

    void exists(String name);

    void readBytesChecked(String fileName, String dirName, byte[] buffer, boolean[] status);

    void writeChecked(String fileName, String dirName, byte[] data);

    void listNames(String[] subDirs);

    void query(String name, String fileName, String fileExt, String[] rootPaths, boolean status);

    void verify(byte[] data, String name, String dirName, String fileName, String fileExt, String rootPath,
            boolean[] verified);

    void reset(String name);

}
