package DortaVio;

import java.text.MessageFormat;

/**
 * Base of the cipher stages that turn the data given to them into encrypted text: the algorithm
 * of the stage (its context), the component it reports to (its parent, with its log level), and
 * the log lines.
 * <p>
 * Algorithms: AES128, AES192, AES256 (CBC), the same with a GCM suffix (AES128-GCM...), DES and
 * 3DES.
 */
abstract class BaseCipher
{
    protected static final byte[] EMPTY_BYTES = new byte[0];

    /** Log levels of the parent: 1 information, 2 details, 3 debugging (results are kept). */
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_DEBUG = 3;

    /** The component a stage reports to. */
    public interface Parent
    {
        /** The log level (0: none). */
        int getLevel();

        void log(String line);
    }

    /** The algorithm of a stage. */
    public static class AlgorithmContext
    {
        private String algorithm = "";

        /** Checks that the algorithm is supported and makes it the algorithm of the stage. */
        public void checkAlgorithm(String name)
        {
            String n = name == null ? "" : name.trim().toUpperCase();
            String base = n.replace("-", "").replace("_", "");
            if (base.endsWith("GCM"))
                base = base.substring(0, base.length() - 3);
            if (!base.equals("AES128") && !base.equals("AES192") && !base.equals("AES256")
                && !n.equals("DES") && !n.equals("3DES"))
                throw new CipherException(201, "Unsupported encryption algorithm: '" + name + "'.");
            algorithm = name.trim();
        }

        public String getAlgorithm()
        {
            return algorithm;
        }
    }

    protected final AlgorithmContext context = new AlgorithmContext();

    protected final Object owner;
    protected final Object lock;
    private Parent parent;

    /**
     * @param owner the object the stage belongs to, or null
     * @param lock the object the stage synchronizes on, or null
     */
    public BaseCipher(Object owner, Object lock)
    {
        this.owner = owner;
        this.lock = lock == null ? new Object() : lock;
    }

    /** Takes the data to encrypt. */
    public abstract void update(String data);

    /** Ends the data. */
    public abstract void finish();

    /** The component the stage reports to, or null. */
    public Parent getParent()
    {
        return parent;
    }

    /** Attaches the stage to the component it reports to (no parent when it is not a {@link Parent}). */
    protected void write(Object parent)
    {
        this.parent = parent instanceof Parent ? (Parent) parent : null;
    }

    /** Drops the first length bytes of the slice: those that were written out. */
    protected void writeSlice(ByteSlice slice, int length)
    {
        byte[] rest = StringUtils.copyRange(slice.getBytes(), length, slice.length() - length);
        slice.assign(rest, rest.length);
    }

    protected boolean isAes()
    {
        return context.getAlgorithm().toUpperCase().startsWith("AES");
    }

    protected boolean isGcm()
    {
        return isAes() && context.getAlgorithm().toUpperCase().endsWith("GCM");
    }

    /** Whether the algorithm is the given one. */
    protected boolean isAlgorithm(String algorithm, String name)
    {
        return algorithm != null && algorithm.trim().equalsIgnoreCase(name);
    }

    /** Whether the algorithm is of the given algorithm and key size (AES192 for AES192-GCM too). */
    protected boolean isKeySize(String algorithm, String name)
    {
        return algorithm != null && algorithm.trim().toUpperCase().startsWith(name.toUpperCase());
    }

    protected void logInfo(String line)
    {
        log(LEVEL_INFO, line);
    }

    protected void logDebug(String line)
    {
        log(LEVEL_DEBUG, line);
    }

    private void log(int level, String line)
    {
        if (parent != null && parent.getLevel() >= level)
            parent.log(line);
    }

    protected String formatMessage(String pattern, Object... args)
    {
        return MessageFormat.format(pattern.replace("'", "''"), args);
    }
}
