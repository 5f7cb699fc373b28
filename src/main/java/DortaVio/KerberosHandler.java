package DortaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Exchanges Kerberos (GSS-API) tokens with a peer over a pair of streams, each token
 * preceded by its length as a 4-byte big-endian integer, and reports its steps to the
 * log methods of the subclass.
 */
abstract class KerberosHandler {

    private final Object input;
    private final Object output;

    /**
     * @param input  the stream tokens are read from (an InputStream), or null
     * @param output the stream tokens are written to (an OutputStream), or null
     */
    KerberosHandler(Object input, Object output) {
        this.input = input;
        this.output = output;
    }

    /** Reports an event of the exchange. */
    public abstract void logEvent(int level, String descriptionId, String eventInfo);

    /** Reports the direction of a token: 0 sent, 1 received. */
    public abstract void logDirection(int direction, String description);

    /** Sends a token to the peer. */
    public void sendToken(byte[] token) throws IOException {
        if (!(output instanceof OutputStream)) {
            throw new IOException("No output stream to send the Kerberos token on.");
        }
        OutputStream out = (OutputStream) output;
        int n = token.length;
        out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
        out.write(token);
        out.flush();
        logDirection(0, "Sent token of " + n + " bytes");
    }

    /** Reads a token from the peer. */
    public byte[] receiveToken() throws IOException {
        if (!(input instanceof InputStream)) {
            throw new IOException("No input stream to read the Kerberos token from.");
        }
        InputStream in = (InputStream) input;
        byte[] head = SocketEngine.readFully(in, 4);
        int n = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
        if (n < 0 || n > 1 << 20) {
            throw new IOException("Invalid Kerberos token length " + n + ".");
        }
        byte[] token = SocketEngine.readFully(in, n);
        logDirection(1, "Received token of " + n + " bytes");
        return token;
    }
}
