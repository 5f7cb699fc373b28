/*
 * Resolves column metadata (column size, precision, scale) for java.sql.Types codes into
 * TypeDescriptor objects. An instance built with null connection info fills the built-in
 * descriptors, and the lookup methods read those through the static defaultInstance. An instance
 * built from a connection reads integer settings instead, with -1 meaning "not set". The two
 * resolvers take -1, or null through the Object overloads, as an unsupplied value. With nothing
 * supplied they return a built-in descriptor; otherwise getDescriptor demands the key values and
 * throws, createDescriptor fills them from defaults, and both reuse the first descriptor the
 * instance built for that type when a request matches it.
 */
package DortaVio;

import java.sql.Types;

public abstract class DataTypeDefaults
{
    // default instance holding the built-in type descriptors returned when no sizes are given
    protected static DataTypeDefaults defaultInstance;

    /**
     * Per-type descriptor caches. In the null-info instance they hold the built-ins. In a
     * connection-backed instance they start null, are set by the first sized request for that type
     * through either resolver, and are never replaced after that.
     */
    private TypeDescriptor tinyIntType;
    private TypeDescriptor smallIntType;
    private TypeDescriptor integerType;
    private TypeDescriptor bigIntType;
    private TypeDescriptor floatType;
    private TypeDescriptor doubleType;
    private TypeDescriptor decimalType;
    private TypeDescriptor booleanType;
    private TypeDescriptor timeType;
    private TypeDescriptor dateType;
    private TypeDescriptor timestampType;
    private TypeDescriptor varcharType;
    private TypeDescriptor binaryType;
    
    /**
     * Connection settings. readSetting yields -1 as its fallback, and the resolvers test for -1 to
     * skip an override. In the null-info instance these fields stay at Java's default 0.
     */
    protected int defaultColumnSize;
    protected int defaultDecimalPrecision;
    protected int defaultDecimalScale;
    protected int defaultTimestampScale;
    protected int booleanColumnSize;
    protected int datetimeColumnSize;
    protected int dateColumnSize;
    protected int timeColumnSize;
    protected int maxKeyColumnSize;
    /**
     * Ceiling applied to FLOAT, DOUBLE and DECIMAL precision; when it is -1, every clamp check is
     * skipped.
     */
    protected int maxPrecision;
    protected int defaultDecimalDisplaySize;
     
    /**
     * Takes exactly one of two paths: a non-null info reads settings and leaves every descriptor
     * cache null, while a null info builds the built-ins and leaves every setting at 0. Only a
     * null-info instance therefore has the descriptors that getColumnSize, getDecimalDigits and
     * getScale read through defaultInstance.
     */
    protected DataTypeDefaults(Connection2 info)
    {
        if (info != null)
        {
            // Property keys are passed exactly as written here, lowercase for every key except
            // MaxKeyColumnSize.
            this.defaultColumnSize = this.readSetting(info, "defaultcolumnsize");
            this.defaultDecimalPrecision = this.readSetting(info, "defaultdecimalprecision");
            this.defaultDecimalScale = this.readSetting(info, "defaultdecimalscale");
            this.defaultTimestampScale = this.readSetting(info, "defaulttimestampscale");
            this.booleanColumnSize = this.readSetting(info, "booleancolumnsize");
            this.datetimeColumnSize = this.readSetting(info, "datetimecolumnsize");
            this.dateColumnSize = this.readSetting(info, "datecolumnsize");
            this.timeColumnSize = this.readSetting(info, "timecolumnsize");
            // Unlike the other settings, maxprecision passes 38 as its parse fallback. A parse
            // exception still gives -1, which turns precision clamping off entirely.
            this.maxPrecision = this.readSettingOrDefault(info, "maxprecision", 38);
            this.maxKeyColumnSize = this.readSetting(info, "MaxKeyColumnSize");
            // When the MaxKeyColumnSize property yields -1, the connection's typed ConfigKey value
            // is read instead, with 255 passed as its default.
            if (this.maxKeyColumnSize == -1)
            {
                this.maxKeyColumnSize = info.getInt(ConfigKey.MaxKeyColumnSize, 255);
            }
            this.defaultDecimalDisplaySize = this.readSetting(info, "defaultdecimaldisplaysize");
        }
        else
        {
            // These sizes equal what getDefaultColumnSize returns for each type. Precision and
            // scale come from the abstract getDefaultPrecision and getDefaultScale, which run here
            // inside the base constructor, before any subclass field initializer has run.
            this.tinyIntType = new TypeDescriptor(Types.TINYINT, 1, this.getDefaultPrecision(Types.TINYINT), 0);
            this.smallIntType = new TypeDescriptor(Types.SMALLINT, 2, this.getDefaultPrecision(Types.SMALLINT), 0);
            this.integerType = new TypeDescriptor(Types.INTEGER, 4, this.getDefaultPrecision(Types.INTEGER), 0);
            this.bigIntType = new TypeDescriptor(Types.BIGINT, 8, this.getDefaultPrecision(Types.BIGINT), 0);
            this.floatType = new TypeDescriptor(Types.FLOAT, 4, this.getDefaultPrecision(Types.FLOAT), 0);
            this.doubleType = new TypeDescriptor(Types.DOUBLE, 8, this.getDefaultPrecision(Types.DOUBLE), 0);
            // The DECIMAL built-in is the only numeric descriptor with a scale other than 0.
            this.decimalType = new TypeDescriptor(Types.DECIMAL, 17, this.getDefaultPrecision(Types.DECIMAL), this.getDefaultScale(Types.DECIMAL));
            this.booleanType = new TypeDescriptor(Types.BOOLEAN, 1, this.getDefaultPrecision(Types.BOOLEAN), 0);
            // The date-time built-ins carry precision 0, and their fractional digits sit in scale;
            // DATE's scale is fixed at 0.
            this.timeType = new TypeDescriptor(Types.TIME, 5, 0, this.getDefaultScale(Types.TIME));
            this.dateType = new TypeDescriptor(Types.DATE, 3, 0, 0);
            this.timestampType = new TypeDescriptor(Types.TIMESTAMP, 8, 0, this.getDefaultScale(Types.TIMESTAMP));
            // VARCHAR and BINARY get a 2000 column size and no precision or scale, matching
            // getDefaultColumnSize's fallback width.
            this.varcharType = new TypeDescriptor(Types.VARCHAR, 2000, 0, 0);
            this.binaryType = new TypeDescriptor(Types.BINARY, 2000, 0, 0);
        }
    }

    public abstract int getTypeLimit(final int columnSize, final int length, final boolean isInsensitive);
    
    /**
     * For DECIMAL this reports the configured ceiling, not a per-type default, e.g. 38 when
     * maxprecision parses to its fallback. Every other type defers to the subclass's
     * getDefaultPrecision. On the null-info instance maxPrecision is 0.
     */
    public int getPrecision(int sqlType)
    {
        switch (sqlType)
        {
            case Types.DECIMAL:
            {
                return this.maxPrecision;
            }
            default:
            {
                return this.getDefaultPrecision(sqlType);
            }
        }
    }
    
    /**
     * Reads the built-in descriptors through defaultInstance, not this instance's caches, so every
     * instance gives the same answer and defaultInstance must be non-null first. Types outside the
     * thirteen cases, e.g. Types.CHAR, get 2000.
     */
    public int getColumnSize(int sqlType)
    { 
        switch (sqlType)
        {
            case Types.TINYINT:
                return DataTypeDefaults.defaultInstance.tinyIntType.columnSize;

            case Types.SMALLINT:
                return DataTypeDefaults.defaultInstance.smallIntType.columnSize;

            case Types.INTEGER:
                return DataTypeDefaults.defaultInstance.integerType.columnSize;

            case Types.BIGINT:
                return DataTypeDefaults.defaultInstance.bigIntType.columnSize;

            case Types.FLOAT:
                return DataTypeDefaults.defaultInstance.floatType.columnSize;

            case Types.DOUBLE:
                return DataTypeDefaults.defaultInstance.doubleType.columnSize;

            case Types.DECIMAL:
                return DataTypeDefaults.defaultInstance.decimalType.columnSize;

            case Types.BOOLEAN:
                return DataTypeDefaults.defaultInstance.booleanType.columnSize;

            case Types.TIME:
                return DataTypeDefaults.defaultInstance.timeType.columnSize;

            case Types.DATE:
                return DataTypeDefaults.defaultInstance.dateType.columnSize;

            case Types.TIMESTAMP:
                return DataTypeDefaults.defaultInstance.timestampType.columnSize;

            case Types.VARCHAR:
                return DataTypeDefaults.defaultInstance.varcharType.columnSize;

            case Types.BINARY:
                return DataTypeDefaults.defaultInstance.binaryType.columnSize;

            default:
                return 2000;
        }
    }
    
    
    /**
     * Returns the built-in descriptor's precision field; scale is reported by getScale. From the
     * constructor's values, TIME, DATE, TIMESTAMP, VARCHAR and BINARY all give 0 here, and so does
     * any unlisted type.
     */
    public int getDecimalDigits(int sqlType)
    {
        switch (sqlType)
        {
            case Types.TINYINT:
                return DataTypeDefaults.defaultInstance.tinyIntType.precision;

            case Types.SMALLINT:
                return DataTypeDefaults.defaultInstance.smallIntType.precision;

            case Types.INTEGER:
                return DataTypeDefaults.defaultInstance.integerType.precision;

            case Types.BIGINT:
                return DataTypeDefaults.defaultInstance.bigIntType.precision;

            case Types.FLOAT:
                return DataTypeDefaults.defaultInstance.floatType.precision;

            case Types.DOUBLE:
                return DataTypeDefaults.defaultInstance.doubleType.precision;

            case Types.DECIMAL:
                return DataTypeDefaults.defaultInstance.decimalType.precision;

            case Types.BOOLEAN:
                return DataTypeDefaults.defaultInstance.booleanType.precision;

            case Types.TIME:
                return DataTypeDefaults.defaultInstance.timeType.precision;

            case Types.DATE:
                return DataTypeDefaults.defaultInstance.dateType.precision;

            case Types.TIMESTAMP:
                return DataTypeDefaults.defaultInstance.timestampType.precision;

            case Types.VARCHAR:
                return DataTypeDefaults.defaultInstance.varcharType.precision;

            case Types.BINARY:
                return DataTypeDefaults.defaultInstance.binaryType.precision;

            default:
                return 0;
        }
    }
    
    /**
     * Same defaultInstance lookup as getDecimalDigits, on the scale field. The built-ins for the
     * integer types, FLOAT, DOUBLE, BOOLEAN, DATE, VARCHAR and BINARY were built with scale 0, so
     * only DECIMAL, TIME and TIMESTAMP can report anything else.
     */
    public int getScale(int sqlType)
    {
        switch (sqlType)
        {
            case Types.TINYINT:
                return DataTypeDefaults.defaultInstance.tinyIntType.scale;

            case Types.SMALLINT:
                return DataTypeDefaults.defaultInstance.smallIntType.scale;

            case Types.INTEGER:
                return DataTypeDefaults.defaultInstance.integerType.scale;

            case Types.BIGINT:
                return DataTypeDefaults.defaultInstance.bigIntType.scale;

            case Types.FLOAT:
                return DataTypeDefaults.defaultInstance.floatType.scale;

            case Types.DOUBLE:
                return DataTypeDefaults.defaultInstance.doubleType.scale;

            case Types.DECIMAL:
                return DataTypeDefaults.defaultInstance.decimalType.scale;

            case Types.BOOLEAN:
                return DataTypeDefaults.defaultInstance.booleanType.scale;

            case Types.TIME:
                return DataTypeDefaults.defaultInstance.timeType.scale;

            case Types.DATE:
                return DataTypeDefaults.defaultInstance.dateType.scale;

            case Types.TIMESTAMP:
                return DataTypeDefaults.defaultInstance.timestampType.scale;

            case Types.VARCHAR:
                return DataTypeDefaults.defaultInstance.varcharType.scale;

            case Types.BINARY:
                return DataTypeDefaults.defaultInstance.binaryType.scale;

            default:
                return 0;
        }
    }
    
    /**
     * Converts each raw value with toInteger, so null becomes -1 (unsupplied), then delegates. A
     * value of an unhandled class throws before any type lookup happens.
     */
    public TypeDescriptor getDescriptor(int sqlType, Object columnSize, Object precision, Object scale) throws Exception
    {
        return this.getDescriptor(sqlType, DataTypeDefaults.toInteger(columnSize), DataTypeDefaults.toInteger(precision), DataTypeDefaults.toInteger(scale));
    }
    
    /**
     * Each case has three outcomes. With all of a type's key values at -1, the shared built-in is
     * returned. Otherwise the mandatory value is checked and throws when it is -1, and the others
     * are defaulted. The result is then compared with this instance's cache for the type.
     * Arguments a type does not use are dropped and stored as 0, e.g. scale for the integer types.
     */
    public TypeDescriptor getDescriptor(int sqlType, int columnSize, int precision, int scale) throws Exception
    {
        switch (sqlType)
        {
            case Types.TINYINT:
            {
                if (columnSize == -1 && precision == -1)
                {
                    return DataTypeDefaults.defaultInstance.tinyIntType;
                }
                // A column size given without a precision is an error here, e.g. (TINYINT, 3, -1,
                // -1) throws, while a precision without a size is accepted.
                DataTypeDefaults.checkPrecision(precision, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                // The first sized request fills the cache, and later requests get it back only
                // when both column size and precision match. Trace: (-1, 3) becomes size 1 from
                // getDefaultColumnSize and caches (1, 3, 0). A later (-1, 4) gets a new (1, 4, 0),
                // and the cache keeps (1, 3, 0).
                if (this.tinyIntType == null)
                {
                    this.tinyIntType = new TypeDescriptor(sqlType, columnSize, precision, 0);
                }
                if (this.tinyIntType.columnSize == columnSize && this.tinyIntType.precision == precision)
                {
                    return this.tinyIntType;
                }
                return new TypeDescriptor(sqlType, columnSize, precision, 0);
            }
            // Resolves exactly as TINYINT does, with its own cache field and a default column size
            // of 2.
            case Types.SMALLINT:
            {
                if (columnSize == -1 && precision == -1)
                {
                    return DataTypeDefaults.defaultInstance.smallIntType;
                }
                DataTypeDefaults.checkPrecision(precision, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                if (this.smallIntType == null)
                {
                    this.smallIntType = new TypeDescriptor(sqlType, columnSize, precision, 0);
                }
                if (this.smallIntType.columnSize == columnSize && this.smallIntType.precision == precision)
                {
                    return this.smallIntType;
                }
                return new TypeDescriptor(sqlType, columnSize, precision, 0);
            }
            // Resolves exactly as TINYINT does, with its own cache field and a default column size
            // of 4.
            case Types.INTEGER:
            {
                if (columnSize == -1 && precision == -1)
                {
                    return DataTypeDefaults.defaultInstance.integerType;
                }
                DataTypeDefaults.checkPrecision(precision, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                if (this.integerType == null)
                {
                    this.integerType = new TypeDescriptor(sqlType, columnSize, precision, 0);
                }
                if (this.integerType.columnSize == columnSize && this.integerType.precision == precision)
                {
                    return this.integerType;
                }
                return new TypeDescriptor(sqlType, columnSize, precision, 0);
            }
            // Resolves exactly as TINYINT does, with its own cache field and a default column size
            // of 8.
            case Types.BIGINT:
            {
                if (columnSize == -1 && precision == -1)
                {
                    return DataTypeDefaults.defaultInstance.bigIntType;
                }
                DataTypeDefaults.checkPrecision(precision, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                if (this.bigIntType == null)
                {
                    this.bigIntType = new TypeDescriptor(sqlType, columnSize, precision, 0);
                }
                if (this.bigIntType.columnSize == columnSize && this.bigIntType.precision == precision)
                {
                    return this.bigIntType;
                }
                return new TypeDescriptor(sqlType, columnSize, precision, 0);
            }
            // With nothing supplied, the built-in is returned unless its precision exceeds
            // maxPrecision. In that case the pair (built-in size, maxPrecision) falls through to
            // the normal path, so it is checked and may become the cache. E.g. a built-in
            // precision of 15 with maxPrecision 10 resolves to (4, 10, 0).
            case Types.FLOAT:
            {
                if (columnSize == -1 && precision == -1)
                {
                    final TypeDescriptor desc = DataTypeDefaults.defaultInstance.floatType;
                    if (this.maxPrecision != -1 && desc.precision > this.maxPrecision)
                    {
                        columnSize = desc.columnSize;
                        precision = this.maxPrecision;
                    }
                    else
                    {
                        return desc;
                    }
                }
                DataTypeDefaults.checkPrecision(precision, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                // Supplied precision is clamped only after the check has passed, e.g. 60 with
                // maxPrecision 38 becomes 38. The cache comparison below therefore sees the
                // clamped value.
                if (this.maxPrecision != -1 && precision > this.maxPrecision)
                {
                    precision = this.maxPrecision;
                }
                if (this.floatType == null)
                {
                    this.floatType = new TypeDescriptor(sqlType, columnSize, precision, 0);
                }
                if (this.floatType.columnSize == columnSize && this.floatType.precision == precision)
                {
                    return this.floatType;
                }
                return new TypeDescriptor(sqlType, columnSize, precision, 0);
            }
            // Same handling as FLOAT, with the DOUBLE built-in and a default column size of 8.
            case Types.DOUBLE:
            {
                if (columnSize == -1 && precision == -1)
                {
                    final TypeDescriptor desc = DataTypeDefaults.defaultInstance.doubleType;
                    if (this.maxPrecision != -1 && desc.precision > this.maxPrecision)
                    {
                        columnSize = desc.columnSize;
                        precision = this.maxPrecision;
                    }
                    else
                    {
                        return desc;
                    }
                }
                DataTypeDefaults.checkPrecision(precision, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                if (this.maxPrecision != -1 && precision > this.maxPrecision)
                {
                    precision = this.maxPrecision;
                }
                if (this.doubleType == null)
                {
                    this.doubleType = new TypeDescriptor(sqlType, columnSize, precision, 0);
                }
                if (this.doubleType.columnSize == columnSize && this.doubleType.precision == precision)
                {
                    return this.doubleType;
                }
                return new TypeDescriptor(sqlType, columnSize, precision, 0);
            }
            // The configured overrides apply only when size, precision and scale are all -1. They
            // run in order, each reading the built-in, and a later block overwrites what an
            // earlier one set. If any of the three is supplied, they are skipped and the supplied
            // values are used.
            case Types.DECIMAL:
            {
                if (columnSize == -1 && precision == -1 && scale == -1)
                {
                    // Trace with a built-in (17, 18, 4), defaultDecimalPrecision 20 and
                    // defaultDecimalScale 2. The first block gives (17, 20, 4) and the second
                    // keeps 20 and sets scale 2. The max block is skipped because 18 is not above
                    // 38. The result (17, 20, 2) then goes on to be checked and cached.
                    final TypeDescriptor desc = DataTypeDefaults.defaultInstance.decimalType;
                    if (this.defaultDecimalPrecision > -1 && desc.precision != this.defaultDecimalPrecision)
                    {
                        columnSize = desc.columnSize;
                        precision = this.defaultDecimalPrecision;
                        scale = desc.scale;
                    }
                    if (this.defaultDecimalScale > -1 && desc.scale != this.defaultDecimalScale)
                    {
                        columnSize = desc.columnSize;
                        // Keeps a precision chosen by the block above; otherwise the built-in's
                        // precision is used.
                        precision = (precision == -1) ? desc.precision : precision;
                        scale = this.defaultDecimalScale;
                    }
                    // When this fires, scale goes back to the built-in's, discarding any
                    // defaultDecimalScale set above, and precision becomes maxPrecision.
                    if (this.maxPrecision != -1 && desc.precision > this.maxPrecision)
                    {
                        columnSize = desc.columnSize;
                        precision = this.maxPrecision;
                        scale = desc.scale;
                    }
                    // A column size still at -1 means no override fired, so the shared built-in is
                    // returned unchanged.
                    if (columnSize == -1)
                    {
                        return desc;
                    }
                }
                // Precision is tested before scale, so when both are missing the error names
                // precision. A precision supplied without a scale also throws.
                DataTypeDefaults.checkPrecisionAndScale(precision, scale, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                // The clamp runs after the check, on supplied and overridden precision alike.
                if (this.maxPrecision != -1 && precision > this.maxPrecision)
                {
                    precision = this.maxPrecision;
                }
                if (this.decimalType == null)
                {
                    this.decimalType = new TypeDescriptor(sqlType, columnSize, precision, scale);
                }
                // DECIMAL's cache matches only when size, precision and scale all agree.
                if (this.decimalType.columnSize == columnSize && this.decimalType.precision == precision && this.decimalType.scale == scale)
                {
                    return this.decimalType;
                }
                return new TypeDescriptor(sqlType, columnSize, precision, scale);
            }
            // Here column size is the mandatory value: (-1, 1) throws, while (1, -1) takes its
            // precision from getDefaultPrecision.
            case Types.BOOLEAN:
            {
                if (columnSize == -1 && precision == -1)
                {
                    return DataTypeDefaults.defaultInstance.booleanType;
                }
                DataTypeDefaults.checkColumnSize(columnSize, sqlType);
                if (precision == -1)
                {
                    precision = this.getDefaultPrecision(sqlType);
                }
                if (this.booleanType == null)
                {
                    this.booleanType = new TypeDescriptor(sqlType, columnSize, precision, 0);
                }
                if (this.booleanType.columnSize == columnSize && this.booleanType.precision == precision)
                {
                    return this.booleanType;
                }
                return new TypeDescriptor(sqlType, columnSize, precision, 0);
            }
            // Scale is mandatory, and a missing column size becomes 5. Precision is ignored and
            // stored as 0, so cache matching looks only at column size and scale.
            case Types.TIME:
            {
                if (columnSize == -1 && scale == -1)
                {
                    return DataTypeDefaults.defaultInstance.timeType;
                }
                DataTypeDefaults.checkScale(scale, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                if (this.timeType == null)
                {
                    this.timeType = new TypeDescriptor(sqlType, columnSize, 0, scale);
                }
                if (this.timeType.columnSize == columnSize && this.timeType.scale == scale)
                {
                    return this.timeType;
                }
                return new TypeDescriptor(sqlType, columnSize, 0, scale);
            }
            // For DATE, column size is mandatory and scale is filled from getDefaultScale, so (-1,
            // -1, 0) throws even though a scale was given.
            case Types.DATE:
            {
                if (columnSize == -1 && scale == -1)
                {
                    return DataTypeDefaults.defaultInstance.dateType;
                }
                DataTypeDefaults.checkColumnSize(columnSize, sqlType);
                if (scale == -1)
                {
                    scale = this.getDefaultScale(sqlType);
                }
                if (this.dateType == null)
                {
                    this.dateType = new TypeDescriptor(sqlType, columnSize, 0, scale);
                }
                if (this.dateType.columnSize == columnSize && this.dateType.scale == scale)
                {
                    return this.dateType;
                }
                return new TypeDescriptor(sqlType, columnSize, 0, scale);
            }
            // With nothing supplied and defaulttimestampscale configured, e.g. 3, the request
            // becomes (8, 3) from the built-in's column size and is then checked and cached like
            // an explicit request. Otherwise the built-in is returned.
            case Types.TIMESTAMP:
            {
                if (columnSize == -1 && scale == -1)
                {
                    final TypeDescriptor desc = DataTypeDefaults.defaultInstance.timestampType;
                    if (this.defaultTimestampScale > -1)
                    {
                        columnSize = desc.columnSize;
                        scale = this.defaultTimestampScale;
                    }
                    else
                    {
                        return DataTypeDefaults.defaultInstance.timestampType;
                    }
                }
                DataTypeDefaults.checkScale(scale, sqlType);
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                if (this.timestampType == null)
                {
                    this.timestampType = new TypeDescriptor(sqlType, columnSize, 0, scale);
                }
                if (this.timestampType.columnSize == columnSize && this.timestampType.scale == scale)
                {
                    return this.timestampType;
                }
                return new TypeDescriptor(sqlType, columnSize, 0, scale);
            }
            // An unsized request uses the defaultcolumnsize setting when it is configured. Each
            // such call builds a new uncached descriptor, e.g. 255 gives (255, 0, 0). Without that
            // setting, the 2000-wide built-in is returned.
            case Types.VARCHAR:
            {
                if (columnSize == -1)
                {
                    if (this.defaultColumnSize != -1)
                    {
                        columnSize = this.defaultColumnSize;
                        return new TypeDescriptor(sqlType, columnSize, 0, 0);
                    }
                    return DataTypeDefaults.defaultInstance.varcharType;
                }
                else
                {
                    DataTypeDefaults.checkColumnSize(columnSize, sqlType);
                    // Sized VARCHAR requests are cached by column size alone.
                    if (this.varcharType == null)
                    {
                        this.varcharType = new TypeDescriptor(sqlType, columnSize, 0, 0);
                    }
                    if (this.varcharType.columnSize == columnSize)
                    {
                        return this.varcharType;
                    }
                    return new TypeDescriptor(sqlType, columnSize, 0, 0);
                }
            }
            // No configured default applies to BINARY: an unsized request gets the 2000 built-in,
            // and sized requests are cached by column size.
            case Types.BINARY:
            {
                if (columnSize == -1)
                {
                    return DataTypeDefaults.defaultInstance.binaryType;
                }
                DataTypeDefaults.checkColumnSize(columnSize, sqlType);
                if (this.binaryType == null)
                {
                    this.binaryType = new TypeDescriptor(sqlType, columnSize, 0, 0);
                }
                if (this.binaryType.columnSize == columnSize)
                {
                    return this.binaryType;
                }
                return new TypeDescriptor(sqlType, columnSize, 0, 0);
            }
            // Types without a case, e.g. NUMERIC or CHAR, are never cached. Each call builds a new
            // descriptor, with every -1 replaced from getDefaultColumnSize, getDefaultPrecision or
            // getDefaultScale.
            default:
            {
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(sqlType);
                }
                if (precision == -1)
                {
                    precision = this.getDefaultPrecision(sqlType);
                }
                if (scale == -1)
                {
                    scale = this.getDefaultScale(sqlType);
                }
                return new TypeDescriptor(sqlType, columnSize, precision, scale);
            }
        }
    }
    
    // like getDescriptor, but missing values are filled with defaults instead of being rejected
    public TypeDescriptor createDescriptor(int type, final Object columnSizeValue, final Object precisionValue, final Object scaleValue) throws Exception
    {
        // Uses the same toInteger conversion as getDescriptor, so null and unparsable-to-fallback
        // strings arrive as -1.
        int columnSize = DataTypeDefaults.toInteger(columnSizeValue);
        // This local holds the converted precision argument and shadows the field of the same
        // name; the field is only reached as this.defaultColumnSize.
        int defaultColumnSize = DataTypeDefaults.toInteger(precisionValue);
        // This local holds the converted scale argument and shadows the field of the same name;
        // the DECIMAL case reads the field as this.defaultDecimalPrecision.
        int defaultDecimalPrecision = DataTypeDefaults.toInteger(scaleValue);
        switch (type)
        {
            // The cases below mirror getDescriptor's, but none calls a check, so no missing value
            // throws; gaps are filled instead.
            case Types.BINARY:
            {
                if (columnSize == -1)
                {
                    return DataTypeDefaults.defaultInstance.binaryType;
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.binaryType == null)
                {
                    this.binaryType = new TypeDescriptor(type, columnSize, 0, 0);
                }
                if (this.binaryType.columnSize == columnSize)
                {
                    return this.binaryType;
                }
                return new TypeDescriptor(type, columnSize, 0, 0);
            }
            // A size without a precision, e.g. (3, -1), takes its precision from
            // getDefaultPrecision here instead of throwing. Caching matches on size and precision
            // as in getDescriptor.
            case Types.TINYINT:
            {
                if (columnSize == -1 && defaultColumnSize == -1)
                {
                    return DataTypeDefaults.defaultInstance.tinyIntType;
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.tinyIntType == null)
                {
                    this.tinyIntType = new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
                }
                if (this.tinyIntType.columnSize == columnSize && this.tinyIntType.precision == defaultColumnSize)
                {
                    return this.tinyIntType;
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
            }
            // Same as TINYINT, with its own cache field and a default column size of 2.
            case Types.SMALLINT:
            {
                if (columnSize == -1 && defaultColumnSize == -1)
                {
                    return DataTypeDefaults.defaultInstance.smallIntType;
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.smallIntType == null)
                {
                    this.smallIntType = new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
                }
                if (this.smallIntType.columnSize == columnSize && this.smallIntType.precision == defaultColumnSize)
                {
                    return this.smallIntType;
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
            }
            // Same as TINYINT, with its own cache field and a default column size of 4.
            case Types.INTEGER:
            {
                if (columnSize == -1 && defaultColumnSize == -1)
                {
                    return DataTypeDefaults.defaultInstance.integerType;
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.integerType == null)
                {
                    this.integerType = new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
                }
                if (this.integerType.columnSize == columnSize && this.integerType.precision == defaultColumnSize)
                {
                    return this.integerType;
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
            }
            // Same as TINYINT, with its own cache field and a default column size of 8.
            case Types.BIGINT:
            {
                if (columnSize == -1 && defaultColumnSize == -1)
                {
                    return DataTypeDefaults.defaultInstance.bigIntType;
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.bigIntType == null)
                {
                    this.bigIntType = new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
                }
                if (this.bigIntType.columnSize == columnSize && this.bigIntType.precision == defaultColumnSize)
                {
                    return this.bigIntType;
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
            }
            // Uses getDescriptor's max-precision handling, but a missing precision is filled
            // before the clamp runs, so a subclass default above maxPrecision is clamped too.
            case Types.FLOAT:
            {
                if (columnSize == -1 && defaultColumnSize == -1)
                {
                    final TypeDescriptor desc = DataTypeDefaults.defaultInstance.floatType;
                    if (this.maxPrecision != -1 && desc.precision > this.maxPrecision)
                    {
                        columnSize = desc.columnSize;
                        defaultColumnSize = this.maxPrecision;
                    }
                    else
                    {
                        return desc;
                    }
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.maxPrecision != -1 && defaultColumnSize > this.maxPrecision)
                {
                    defaultColumnSize = this.maxPrecision;
                }
                if (this.floatType == null)
                {
                    this.floatType = new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
                }
                if (this.floatType.columnSize == columnSize && this.floatType.precision == defaultColumnSize)
                {
                    return this.floatType;
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
            }
            // Same handling as FLOAT here, with the DOUBLE built-in and a default column size of
            // 8.
            case Types.DOUBLE:
            {
                if (columnSize == -1 && defaultColumnSize == -1)
                {
                    final TypeDescriptor desc = DataTypeDefaults.defaultInstance.doubleType;
                    if (this.maxPrecision != -1 && desc.precision > this.maxPrecision)
                    {
                        columnSize = desc.columnSize;
                        defaultColumnSize = this.maxPrecision;
                    }
                    else
                    {
                        return desc;
                    }
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.maxPrecision != -1 && defaultColumnSize > this.maxPrecision)
                {
                    defaultColumnSize = this.maxPrecision;
                }
                if (this.doubleType == null)
                {
                    this.doubleType = new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
                }
                if (this.doubleType.columnSize == columnSize && this.doubleType.precision == defaultColumnSize)
                {
                    return this.doubleType;
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
            }
            // The override blocks behave as in getDescriptor's DECIMAL case. Any value still
            // missing afterwards comes from the defaults, e.g. (20, -1, -1) yields column size 20
            // with the subclass's precision and scale.
            case Types.DECIMAL:
            {
                if (columnSize == -1 && defaultColumnSize == -1 && defaultDecimalPrecision == -1)
                {
                    final TypeDescriptor desc = DataTypeDefaults.defaultInstance.decimalType;
                    if (this.defaultDecimalPrecision > -1 && desc.precision != this.defaultDecimalPrecision)
                    {
                        columnSize = desc.columnSize;
                        defaultColumnSize = this.defaultDecimalPrecision;
                        defaultDecimalPrecision = desc.scale;
                    }
                    if (this.defaultDecimalScale > -1 && desc.scale != this.defaultDecimalScale)
                    {
                        columnSize = desc.columnSize;
                        defaultColumnSize = (defaultColumnSize == -1) ? desc.precision : defaultColumnSize;
                        defaultDecimalPrecision = this.defaultDecimalScale;
                    }
                    if (this.maxPrecision != -1 && desc.precision > this.maxPrecision)
                    {
                        columnSize = desc.columnSize;
                        defaultColumnSize = this.maxPrecision;
                        defaultDecimalPrecision = desc.scale;
                    }
                    if (columnSize == -1)
                    {
                        return desc;
                    }
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (defaultDecimalPrecision == -1)
                {
                    defaultDecimalPrecision = this.getDefaultScale(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                // The clamp sees a defaulted precision as well as a supplied one.
                if (this.maxPrecision != -1 && defaultColumnSize > this.maxPrecision)
                {
                    defaultColumnSize = this.maxPrecision;
                }
                if (this.decimalType == null)
                {
                    this.decimalType = new TypeDescriptor(type, columnSize, defaultColumnSize, defaultDecimalPrecision);
                }
                if (this.decimalType.columnSize == columnSize && this.decimalType.precision == defaultColumnSize && this.decimalType.scale == defaultDecimalPrecision)
                {
                    return this.decimalType;
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, defaultDecimalPrecision);
            }
            // Either value may be missing here; a missing column size becomes 1 and a missing
            // precision comes from getDefaultPrecision.
            case Types.BOOLEAN:
            {
                if (columnSize == -1 && defaultColumnSize == -1)
                {
                    return DataTypeDefaults.defaultInstance.booleanType;
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (this.booleanType == null)
                {
                    this.booleanType = new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
                }
                if (this.booleanType.columnSize == columnSize && this.booleanType.precision == defaultColumnSize)
                {
                    return this.booleanType;
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, 0);
            }
            // A missing scale comes from getDefaultScale and a missing column size becomes 5;
            // precision is always stored as 0.
            case Types.TIME:
            {
                if (columnSize == -1 && defaultDecimalPrecision == -1)
                {
                    return DataTypeDefaults.defaultInstance.timeType;
                }
                if (defaultDecimalPrecision == -1)
                {
                    defaultDecimalPrecision = this.getDefaultScale(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.timeType == null)
                {
                    this.timeType = new TypeDescriptor(type, columnSize, 0, defaultDecimalPrecision);
                }
                if (this.timeType.columnSize == columnSize && this.timeType.scale == defaultDecimalPrecision)
                {
                    return this.timeType;
                }
                return new TypeDescriptor(type, columnSize, 0, defaultDecimalPrecision);
            }
            // A missing DATE column size becomes 3 instead of raising an error.
            case Types.DATE:
            {
                if (columnSize == -1 && defaultDecimalPrecision == -1)
                {
                    return DataTypeDefaults.defaultInstance.dateType;
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (defaultDecimalPrecision == -1)
                {
                    defaultDecimalPrecision = this.getDefaultScale(type);
                }
                if (this.dateType == null)
                {
                    this.dateType = new TypeDescriptor(type, columnSize, 0, defaultDecimalPrecision);
                }
                if (this.dateType.columnSize == columnSize && this.dateType.scale == defaultDecimalPrecision)
                {
                    return this.dateType;
                }
                return new TypeDescriptor(type, columnSize, 0, defaultDecimalPrecision);
            }
            // The configured-scale override is the same as in getDescriptor. An explicit size
            // without a scale, e.g. (10, -1), takes getDefaultScale.
            case Types.TIMESTAMP:
            {
                if (columnSize == -1 && defaultDecimalPrecision == -1)
                {
                    final TypeDescriptor desc = DataTypeDefaults.defaultInstance.timestampType;
                    if (this.defaultTimestampScale > -1)
                    {
                        columnSize = desc.columnSize;
                        defaultDecimalPrecision = this.defaultTimestampScale;
                    }
                    else
                    {
                        return DataTypeDefaults.defaultInstance.timestampType;
                    }
                }
                if (defaultDecimalPrecision == -1)
                {
                    defaultDecimalPrecision = this.getDefaultScale(type);
                }
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (this.timestampType == null)
                {
                    this.timestampType = new TypeDescriptor(type, columnSize, 0, defaultDecimalPrecision);
                }
                if (this.timestampType.columnSize == columnSize && this.timestampType.scale == defaultDecimalPrecision)
                {
                    return this.timestampType;
                }
                return new TypeDescriptor(type, columnSize, 0, defaultDecimalPrecision);
            }
            // Resolves exactly as getDescriptor's VARCHAR case does.
            case Types.VARCHAR:
            {
                if (columnSize == -1)
                {
                    if (this.defaultColumnSize != -1)
                    {
                        columnSize = this.defaultColumnSize;
                        return new TypeDescriptor(type, columnSize, 0, 0);
                    }
                    return DataTypeDefaults.defaultInstance.varcharType;
                }
                else
                {
                    if (columnSize == -1)
                    {
                        columnSize = this.getDefaultColumnSize(type);
                    }
                    if (this.varcharType == null)
                    {
                        this.varcharType = new TypeDescriptor(type, columnSize, 0, 0);
                    }
                    if (this.varcharType.columnSize == columnSize)
                    {
                        return this.varcharType;
                    }
                    return new TypeDescriptor(type, columnSize, 0, 0);
                }
            }
            // Every missing value is filled from the per-type defaults, and a new descriptor is
            // returned each call.
            default:
            {
                if (columnSize == -1)
                {
                    columnSize = this.getDefaultColumnSize(type);
                }
                if (defaultColumnSize == -1)
                {
                    defaultColumnSize = this.getDefaultPrecision(type);
                }
                if (defaultDecimalPrecision == -1)
                {
                    defaultDecimalPrecision = this.getDefaultScale(type);
                }
                return new TypeDescriptor(type, columnSize, defaultColumnSize, defaultDecimalPrecision);
            }
        }
    }
    
    /**
     * Supplies the column size whenever a request omits it. The values equal the built-in
     * descriptors' sizes. NUMERIC shares DECIMAL's 17, and any unlisted type gets 2000. Subclasses
     * may override it.
     */
    protected int getDefaultColumnSize(final int type)
    {
        switch (type)
        {
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 17;

            case Types.TINYINT:
                return 1;

            case Types.SMALLINT:
                return 2;

            case Types.INTEGER:
                return 4;

            case Types.BIGINT:
                return 8;

            case Types.FLOAT:
                return 4;

            case Types.DOUBLE:
                return 8;

            case Types.BOOLEAN:
                return 1;

            case Types.TIME:
                return 5;

            case Types.DATE:
                return 3;

            case Types.TIMESTAMP:
                return 8;

            case Types.VARCHAR:
                return 2000;

            default:
                return 2000;
        }
    }
    
    /**
     * Both abstract defaults are called from the null-info constructor branch, so overrides must
     * not depend on subclass fields.
     */
    protected abstract int getDefaultPrecision(int p0);
    
    protected abstract int getDefaultScale(int p0);
    
    /**
     * Maps a raw metadata value to an int, with -1 meaning unsupplied. Null gives -1, and Integer,
     * Short and Byte are widened. A String is parsed with -1 as the fallback, and any parse
     * exception is rethrown wrapped. Any other class, e.g. Long or BigDecimal, throws.
     */
    private static int toInteger(final Object value) throws Exception
    {
        if (value == null)
        {
            return -1;
        }
        if (value instanceof Integer)
        {
            return (int)value;
        }
        if (value instanceof String)
        {
            try
            {
                return StringUtils.parseInt((String)value, -1);
            }
            catch (Exception e)
            {
                throw ExceptionFactory.createWithCause("DataTypeDescriptor", "The input columnSize, precison or scale can't be convert to Integer value.", e, new Object[0]);
            }
        }
        if (value instanceof Short)
        {
            return (short)value;
        }
        if (value instanceof Byte)
        {
            return (byte)value;
        }
        throw ExceptionFactory.create("DataTypeDescriptor", "The input columnSize, precison or scale can't be convert to Integer value.", new Object[0]);
    }
    
    /**
     * Each check helper throws only on exactly -1; any other value, including 0 or other
     * negatives, passes.
     */
    private static void checkColumnSize(final int columnSize, final int sqlType) throws SqlException
    {
        if (columnSize == -1)
        {
            throw ExceptionFactory.create("", "The provider doesn't specify the columnsize value for type \'{0}\'", new Object[] { SqlTypes.getTypeName(sqlType) });
        }
    }
    
    private static void checkPrecision(final int precision, final int sqlType) throws SqlException
    {
        if (precision == -1)
        {
            throw ExceptionFactory.create("", "The provider doesn't specify the precision value for type \'{0}\'", new Object[] { SqlTypes.getTypeName(sqlType) });
        }
    }
    
    private static void checkScale(final int scale, final int sqlType) throws SqlException
    {
        if (scale == -1)
        {
            throw ExceptionFactory.create("", "The provider doesn't specify the scale value for type \'{0}\'", new Object[] { SqlTypes.getTypeName(sqlType) });
        }
    }
    
    /**
     * When both are -1, only the precision error is raised, because it is tested first.
     */
    private static void checkPrecisionAndScale(final int precision, final int scale, final int sqlType) throws SqlException
    {
        if (precision == -1)
        {
            throw ExceptionFactory.create("", "The provider doesn't specify the precision value for type \'{0}\'", new Object[] { SqlTypes.getTypeName(sqlType) });
        }
        if (scale == -1)
        {
            throw ExceptionFactory.create("", "The provider doesn't specify the scale value for type \'{0}\'", new Object[] { SqlTypes.getTypeName(sqlType) });
        }
    }
    
    /**
     * Reads a connection property as an int. The -1 fallback and the catch both give -1, the value
     * every resolver treats as "not set".
     */
    private int readSetting(final Connection2 info, final String key)
    {
        final String value = info.getProperty(key);
        try
        {
            return StringUtils.parseInt(value, -1);
        }
        catch (Exception ex)
        {
            return -1;
        }
    }
    
    /**
     * Works like readSetting with a caller-chosen fallback, but a parse exception still returns
     * -1, not defaultValue.
     */
    private int readSettingOrDefault(final Connection2 info, final String key, final int defaultValue)
    {
        final String value = info.getProperty(key);
        try
        {
            return StringUtils.parseInt(value, defaultValue);
        }
        catch (Exception ex)
        {
            return -1;
        }
    }
}
