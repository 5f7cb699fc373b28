package DortaVio;

/**
 * Converts an input in one of the codec formats (1 Base64, 2 quoted-printable, 3 URL,
 * 6 MD5, 7 SHA-1, 8 hex, 14 Base64url, 15 SHA-256): encodes it (action 2) or decodes it
 * (action 1) into the output.
 */
class FirewallHash {

    public static final int ACTION_DECODE = 1;
    public static final int ACTION_ENCODE = 2;

    private final Object lock;
    private int mode = 1;
    private int limit = -1;
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];

    /**
     * @param owner the component it works for, or null
     * @param lock  the object to synchronize on
     */
    FirewallHash(Object owner, Object lock) {
        this.lock = lock == null ? this : lock;
    }

    /** Sets the codec format. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** Largest input accepted, in bytes; -1 for no limit. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setInput(byte[] input) {
        this.input = input == null ? new byte[0] : input;
    }

    public byte[] getOutput() {
        return output;
    }

    /**
     * Encodes (2) or decodes (1) the input into the output.
     */
    public void process(int action) throws AeadTagException {
        synchronized (lock) {
            if (limit >= 0 && input.length > limit) {
                throw new AeadTagException(202, "The input is longer than " + limit + " bytes.");
            }
            try {
                if (action == ACTION_ENCODE) {
                    output = StringUtils.encode(mode, input);
                } else if (action == ACTION_DECODE) {
                    output = StringUtils.decode(mode, input);
                } else {
                    throw new AeadTagException(202, "Unknown action " + action + ".");
                }
            } catch (RuntimeException e) {
                if (e instanceof AeadTagException) {
                    throw e;
                }
                throw new AeadTagException(e);
            }
        }
    }
}
