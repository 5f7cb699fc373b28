package DortaVio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads values of the current user's Windows registry (HKEY_CURRENT_USER) with the
 * "reg" command.
 */
final class WindowsRegistry {

    private WindowsRegistry() {
    }

    /**
     * The data of a value under HKEY_CURRENT_USER\key, as text (DWORDs in decimal).
     * @throws IOException when not on Windows, or when the value does not exist
     */
    static String readValue(String key, String name) throws IOException {
        String os = System.getProperty("os.name", "");
        if (!os.toLowerCase().startsWith("windows")) {
            throw new IOException("The Windows registry is not available on " + os + ".");
        }
        Process p = new ProcessBuilder("reg", "query", "HKCU\\" + key, "/v", name).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String result = null;
        try {
            String line;
            while ((line = r.readLine()) != null) {
                String t = line.trim();
                if (t.regionMatches(true, 0, name, 0, name.length()) && t.indexOf("REG_") > 0) {
                    String[] parts = t.split("\\s{2,}|\\t", 3);
                    String type = parts.length > 1 ? parts[1].trim() : "";
                    String data = parts.length > 2 ? parts[2].trim() : "";
                    if (type.equals("REG_DWORD") && data.startsWith("0x")) {
                        data = String.valueOf(Long.parseLong(data.substring(2), 16));
                    }
                    result = data;
                }
            }
        } finally {
            r.close();
        }
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (result == null) {
            throw new IOException("The registry value " + key + "\\" + name + " does not exist.");
        }
        return result;
    }
}
