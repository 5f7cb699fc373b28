/*
 * Holds one column's metadata in public final fields, plus an owner that can be set after
 * construction. getErrorCode does not always return the stored code. It remaps some codes using
 * the flag bits and, through isSpecialType, the data type together with bit 0x80.
 */
package DortaVio;

public class ColumnDefinition
  extends BaseField
{
  private static final int ERROR_CODE_OFFSET = 500;
  public final String schemaName;
  public final String tableName;
  public final String columnName;
  public final String typeName;
  public final String defaultValue;
  public final String comment;
  public final short dataType;
  public final int precision;
  public final int errorCode;
  public final short flags;
  public final byte scale;
  public final String description;
  /**
   * owner is the only mutable field; it stays null until setOwner is called.
   */
  private CharsetInfo owner;
  public static final short FLAG_1 = 1;
  public static final short FLAG_2 = 2;
  public static final short FLAG_4 = 4;
  public static final short FLAG_8 = 8;
  public static final short FLAG_16 = 16;
  public static final short FLAG_32 = 32;
  public static final short FLAG_64 = 64;
  public static final short FLAG_128 = 128;
  public static final short FLAG_256 = 256;
  public static final short FLAG_512 = 512;
  public static final short FLAG_1024 = 1024;
  public static final short FLAG_2048 = 2048;
  
  public ColumnDefinition(int columnNumber, int sqlDataPtr, String schemaName, String tableName, String columnName, String typeName, String defaultValue, String comment, short dataType, int precision, int errorCode, short flags, byte scale, String description)
  {
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.columnName = columnName;
    this.typeName = typeName;
    this.defaultValue = defaultValue;
    this.comment = comment;
    this.dataType = dataType;
    this.precision = precision;
    this.errorCode = errorCode;
    this.flags = flags;
    this.scale = scale;
    this.description = description;
  }
  
  /** A column known by its name, type and size only (an indexed column a condition names). */
  public ColumnDefinition(String columnName, DataType type, int precision)
  {
    // A null type gives a null typeName and java.sql.Types.NULL as dataType. The remaining strings
    // are null and errorCode, flags and scale are zero.
    this(0, 0, null, null, columnName, type == null ? null : type.name(), null, null, (short)(type == null ? java.sql.Types.NULL : type.getCode()), precision, 0, (short)0, (byte)0, null);
  }

  public CharsetInfo getOwner()
  {
    return this.owner;
  }
  
  public void setOwner(CharsetInfo owner)
  {
    this.owner = owner;
  }
  
  // Shifts some codes into an extended range depending on the flags.
  public int getErrorCode()
  {
    // With bit 0x20 set, codes 1, 2, 3, 8 and 9 get 500 added, so 8 becomes 508. This test runs
    // first, so it takes precedence over the type-based mapping below.
    if (hasFlag32()) {
      switch (this.errorCode)
      {
      case 1: 
      case 2: 
      case 3: 
      case 8: 
      case 9: 
        return 500 + this.errorCode;
      }
    }
    // Special columns map 253 to 601 and 254 to 600. Other columns map only 252, which becomes
    // 752. Any code not matched returns unchanged.
    if (isSpecialType()) {
      switch (this.errorCode)
      {
      case 253: 
        return 601;
      case 254: 
        return 600;
      }
    } else {
      switch (this.errorCode)
      {
      case 252: 
        return 500 + this.errorCode;
      }
    }
    return this.errorCode;
  }
  
  public boolean hasFlag1()
  {
    return (this.flags & 0x1) > 0;
  }
  
  public boolean hasFlag4()
  {
    return (this.flags & 0x4) > 0;
  }
  
  public boolean hasFlag32()
  {
    return (this.flags & 0x20) > 0;
  }
  
  public boolean hasFlag2()
  {
    return (this.flags & 0x2) > 0;
  }
  
  public boolean hasFlag512()
  {
    return (this.flags & 0x200) > 0;
  }
  
  public boolean isSpecialType()
  {
    // Both conditions are required: dataType 63 without bit 0x80 (FLAG_128) is not special, and
    // neither is the bit on any other type.
    return (this.dataType == 63) && ((this.flags & 0x80) > 0);
  }
  
  public boolean hasFlag16()
  {
    return (this.flags & 0x10) > 0;
  }
}
