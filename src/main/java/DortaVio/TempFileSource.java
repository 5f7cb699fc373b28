package DortaVio;

import java.io.File;

/**
 * Creates temporary files.
 */
interface TempFileSource {

    /** Creates a temporary file in the default temporary directory. */
    File createTempFile() throws CipherException;

    /** Creates a temporary file in the given directory, or the default one when it does not exist. */
    File createTempFile(String directory) throws CipherException;
}
