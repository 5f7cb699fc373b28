/*
 * Unchecked wrapper for an AeadTagException that keeps its message, its cause and its numeric
 * code.
 */
package DortaVio;

public class CodedException extends RuntimeException {
    private int errorCode;

    public CodedException(AeadTagException ex) {
        super(ex.getMessage(), ex);

        errorCode = ex.getCode();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
