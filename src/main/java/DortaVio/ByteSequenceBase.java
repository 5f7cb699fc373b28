package DortaVio;

/**
 * Base of the OpenPGP signature subpackets whose value is kept as raw octets: the subpacket
 * type, the kind of value it holds, the critical flag, and the value bytes.
 */
class ByteSequenceBase
{
    /** Kind of value: raw octets. */
    public static final int VALUE_OCTETS = 4;
    /** Kind of value: a one-octet flag. */
    public static final int VALUE_FLAG = 5;
    /** Kind of value: a four-octet time (seconds since 1970). */
    public static final int VALUE_TIME = 6;

    /** Subpacket type (RFC 4880, 5.2.3.1). */
    protected int type;

    /** Kind of value held (VALUE_OCTETS, VALUE_FLAG or VALUE_TIME). */
    protected int valueKind;

    /** Whether the critical bit is set on the subpacket type. */
    protected boolean critical;

    /**
     * How much toString writes: 0 the type only, 1 also the critical flag, 2 also the value
     * length, 3 also the value (flag and time values; octet lists are written by the subclasses).
     */
    protected int level;

    /** Text built by toString (subclasses append to it after calling super.toString()). */
    protected ByteBuilder text = new ByteBuilder();

    private ByteBuilder data = new ByteBuilder();

    public ByteSequenceBase()
    {
    }

    /** Sets the type and the kind of value of a non-critical subpacket. */
    protected void init(int type, int valueKind)
    {
        configure(type, valueKind, false);
    }

    protected void init(int type, int valueKind, boolean critical)
    {
        configure(type, valueKind, critical);
    }

    /** Sets the type, the kind of value and the critical flag. */
    protected void configure(int type, int valueKind, boolean critical)
    {
        this.type = type;
        this.valueKind = valueKind;
        this.critical = critical;
    }

    public int getType()
    {
        return type;
    }

    public boolean isCritical()
    {
        return critical;
    }

    /** The value octets (a copy). */
    public byte[] getBytes()
    {
        return data.getBytes();
    }

    /** Number of value octets. */
    public int getLength()
    {
        return data.length();
    }

    /** Sets the value to the first length octets of the array. */
    public void setBytes(byte[] value, int length)
    {
        data.clear();
        if (value != null && length > 0)
        {
            data.append(value, 0, length);
        }
    }

    @Override
    public String toString()
    {
        text.clear();
        text.appendText("Type: ");
        text.appendInt(type);
        if (level >= 1)
        {
            text.appendText(", Critical: ");
            text.appendText(critical ? "true" : "false");
        }
        if (level >= 2)
        {
            text.appendText(", Length: ");
            text.appendInt(getLength());
        }
        if (level >= 3 && getLength() > 0)
        {
            if (valueKind == VALUE_FLAG)
            {
                text.appendText(", Value: ");
                text.appendText(data.byteAt(0) != 0 ? "true" : "false");
            }
            else if (valueKind == VALUE_TIME && getLength() >= 4)
            {
                long seconds = 0;
                for (int i = 0; i < 4; i++)
                {
                    seconds = (seconds << 8) | (data.byteAt(i) & 0xFF);
                }
                text.appendText(", Value: ");
                text.appendText(Long.toString(seconds));
            }
        }
        return text.getText();
    }
}
