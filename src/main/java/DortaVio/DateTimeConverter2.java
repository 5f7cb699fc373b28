/*
 * Builds and runs converters that turn a column's raw string values into date, time or timestamp
 * values. create picks the converter class from the column's java.sql.Types code and adjusts the
 * output or input converter for that type. It also chooses the value returned for empty input.
 * evaluate parses through the input converter, and the pair of column type and incoming value type
 * decides how the parse is done.
 */
package DortaVio;

import java.sql.Types;

class DateTimeConverter2 extends ColumnValueReader {
    /**
     * Placeholder date for empty input on non-nullable columns, or on every column when the
     * MinimumDateTime option is on; one instance is assigned to every converter that uses it.
     */
    private static ClockProvider MIN_DATE = new ClockProvider(1, 1, 1, 0, 0, 0, 0);
    /**
     * Returned by evaluate for null or empty input; stays null unless create assigns MIN_DATE.
     */
    private ClockProvider nullDate;

    public static DateTimeConverter2 create(DateRangeContext context, ColumnInfo2 dataColumn) throws SqlException {
        ValueConverter right = getRight(context);
        ValueConverter left = getLeft(context);
        boolean useMinimumDate = false;
        if (context != null) {
            useMinimumDate = context.getBoolean("MinimumDateTime", false);
        }
        DateTimeConverter2 converter = null;
        switch (dataColumn.getDataType()) {
            case Types.DATE:
                converter = new DateTimeConverter2();
                // The DATE and TIME branches set formats on a clone of the output converter, not
                // on the instance getRight returned.
                right = right.clone();
                right.setFormat("yyyy-MM-dd");
                right.setDateFormat("yyyy-MM-dd");
                break;
            case Types.TIME:
                converter = new TimeValueConverter();
                right = right.clone();
                right.setFormat("HH:mm:ss.fff");
                right.setTimeFormat("HH:mm:ss.fff");
                break;
            case Types.TIMESTAMP:
                converter = new DateTimeConverter2();
                String useIndependentTime = dataColumn.getProperty("useIndependentTime");
                // Only when the column's useIndependentTime property reads as true does a
                // TIMESTAMP column get a cloned input converter that is not time-zone aware.
                if (StringUtils.toBoolean(useIndependentTime, false)) {
                    left = left.clone();
                    left.setTimeZoneAware(false);
                    break;
                }
                break;
        }
        converter.init(dataColumn, right, left);
        if (useMinimumDate) {
            converter.nullDate = MIN_DATE;
        } else {
            // With the option off, a nullable column gets null for empty input and a non-nullable
            // one gets MIN_DATE.
            converter.nullDate = dataColumn != null ? dataColumn.isNullable() ? null : MIN_DATE : null;
        }
        return converter;
    }

    @Override
    public Object evaluate(String value, int type_RD, int tzOfs_RD) throws SqlException {
        int type_CI = this.context.getDataType();
        // VARCHAR input is parsed as the column's own type and then passed through the output
        // converter that create configured.
        if (type_RD == Types.VARCHAR) {
            return this.right.convert(this.left.parse(value, type_CI, tzOfs_RD));
        } else if (type_CI != Types.TIMESTAMP || type_RD != Types.TIME) {
            // Empty input returns nullDate in every case except a TIMESTAMP column given TIME
            // input, which is handled by the final branch.
            if (StringUtils.isNullOrEmpty(value)) {
                return this.nullDate;
            }
            // For a TIME column given TIMESTAMP input, only the time of day is kept, placed on
            // 1900-01-01. A TIME column given DATE input is rejected. Every other pair is parsed
            // as the incoming type.
            if (type_CI != Types.TIME || type_RD != Types.TIMESTAMP) {
                if (type_CI != Types.TIME || type_RD != Types.DATE) {
                    return this.left.parse(value, type_RD, tzOfs_RD);
                }
                throw ExceptionFactory.create("ParseException", "The conversion from time to DATE is unsupported.", new Object[0]);
            }
            ClockProvider time = (ClockProvider) this.left.parse(value, Types.TIME, tzOfs_RD);
            return new ClockProvider(1900, 1, 1, time.getHour(), time.getMinute(), time.getSecond(), time.getFraction());
        } else {
            // For a TIMESTAMP column given TIME input, the time of day is moved onto day 1-1-1 and
            // the result's kind is set to 2.
            ClockProvider CalDt = (ClockProvider) this.left.parse(value, Types.TIMESTAMP, tzOfs_RD);
            ClockProvider time2 = new ClockProvider(1, 1, 1, CalDt.getHour(), CalDt.getMinute(), CalDt.getSecond(), CalDt.getFraction());
            time2.setKind(2);
            return time2;
        }
    }
}
