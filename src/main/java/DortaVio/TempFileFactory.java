/*
 * Creates temporary files with the prefix "ipw" and, with a null suffix, Java's default ".tmp". A
 * given directory is used only if it is non-empty and exists; otherwise the system temporary
 * directory is used. An IOException becomes CipherException 285.
 */
package DortaVio;

import java.io.File;
import java.io.IOException;

class TempFileFactory implements TempFileSource {
    public File createTempFile() throws CipherException {
        return createTempFile(null);
    }

    public File createTempFile(String directory) throws CipherException {
        try {
            File file = null;
            if (directory != null && directory.length() > 0) {
                file = new File(directory);
                if (!file.exists()) {
                    file = null;
                }
            }
            return File.createTempFile("ipw", null, file);
        } catch (IOException e) {
            String message = "Error creating temporary file: " + CipherException.describe(e);
            throw new CipherException(285, message);
        }
    }
}
