/*
 * Sets up a hash state with 256-bit output and a 0x88-byte block and resets it at construction.
 * clone builds a fresh instance and copies the current state into it.
 */
package DortaVio;

public class FileFormatDefaults extends HashStateBase {

    public FileFormatDefaults() {
        super();
        outputBits = 256;
        blockSize = 0x88;
        try {
            reset();
        } catch (Exception e) {
        }
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        FileFormatDefaults c = new FileFormatDefaults();
        copyTo(c);
        return c;
    }
}
