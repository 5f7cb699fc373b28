package DortaVio;

public class ColumnDescriptor extends BaseField {

  private byte type;
  private String name;
  private int size;
  private byte[] defaultValue;
  private int ordinal;
  private int flags;
  private int scale;
  private int radix;
  private String comment;

  public int configure(byte type, String name, int size, byte[] defaultValue, int ordinal,
      int flags, int scale, int radix, String comment) {

    this.type = type;
    this.size = size;
    this.flags = flags;
    this.scale = scale;
    this.radix = radix;
    this.ordinal = ordinal;
    this.defaultValue = defaultValue;
    this.name = name;
    this.comment = comment;
    return 0;
  }

  public byte getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public int getSize() {
    return size;
  }

  public byte[] getDefaultValue() {
    return defaultValue;
  }

  public int getFlags() {
    return flags;
  }

  public int getScale() {
    return scale;
  }

  public int getRadix() {
    return radix;
  }

  public String getComment() {
    return comment;
  }

  public boolean hasFlag(int value) {
    return (flags & value) > 0;
  }
}
