/*
 * Declares the operations a protocol implementation uses to send responses, as overloaded methods
 * that differ in their mix of codes, text, flags and raw bytes. Each write2 and write3 has the
 * same parameter types as some write overload, and the distinct name is what lets both be
 * declared.
 */
package DortaVio;

/**
 * The interface used by implementing protocols to write responses to the destination.
 */

public interface ProtocolWriter {
    public void write(int code, String serverName);

    public void write(String delim, int flags, String message);

    public void write2(int code, String message);

    public void write(int code);

    public void write3(int code, String message);

    public void write(String message, String response);

    public void write(String[] commands, String[] responses);

    public void write(int code, String line, String message);

    public void write(String message, boolean[] codes);

    public void write(String info, String command, String[] trans, String[] dictionary);

    public void write(String first, String second, String third, String fourth, String fifth, boolean flag);

    public void write(byte[] data, String first, String second, String third, boolean[] flags);

    public void write(String message);

    public void write2(int code);

    public void write2(String message, int seqnum, String size);

    public void write(int code, long date, int type, byte[] bytes);
}
