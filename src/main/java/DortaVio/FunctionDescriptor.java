/*
 * Serves as the base for named SQL function definitions, storing the name, argument bounds and
 * return type. It supplies default metadata through aggregate, and subclasses provide evaluate.
 */
package DortaVio;

import java.sql.Types;

abstract class FunctionDescriptor implements FunctionDef {

    private final String name;
    private final int dataType;
    private final int precision;
    private final int scale;

    /**
     * Fields are stored under other names: minArgs goes into dataType, returnType into precision
     * and maxArgs into scale. The getters below read them back in that mapping.
     */
    public FunctionDescriptor(String name, int minArgs, int returnType, int maxArgs) {
        this.name = name;
        this.dataType = minArgs;
        this.precision = returnType;
        this.scale = maxArgs;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getMinArgs() {
        return this.dataType;
    }

    @Override
    public int getMaxArgs() {
        return this.scale;
    }

    @Override
    public int getReturnType() {
        return this.precision;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }

    @Override
    public CryptoParams aggregate(CryptoParams[] params) throws Exception {
        int columnType = getMinArgs();
        // This branch runs only for a getMinArgs value of -99 in a subclass that overrides
        // isAggregate to return true, because here isAggregate is false. The result type then
        // comes from the single argument, taken from its nonce type code and, failing that, from
        // its key data type.
        if (columnType == -99 && isAggregate()) {
            if (params.length != 1) {
                throw ErrorFactory.create("Function", ErrorFactory.formatMessage("Wrong list of parameters in the aggregate function {0}", new Object[]{getName()}), new Object[0]);
            }
            if (params[0].getNonce() != null) {
                columnType = params[0].getNonce().getTypeCode();
            } else if (params[0].getKey() != null) {
                columnType = params[0].getKey().getDataType();
            }
            // SUM widens small integers to avoid overflow: TINYINT becomes INTEGER and SMALLINT or
            // INTEGER becomes BIGINT. AVG and MEDIAN keep DECIMAL and date/time types and turn
            // everything else into DOUBLE, and COUNT is always INTEGER.
            if (StringUtils.equalsIgnoreCase("SUM", getName())) {
                switch (columnType) {
                    case Types.TINYINT:
                        columnType = Types.INTEGER;
                        break;
                    case Types.INTEGER:
                    case Types.SMALLINT:
                        columnType = Types.BIGINT;
                        break;
                    default:
                        break;
                }
            } else if (StringUtils.equalsIgnoreCase("AVG", getName()) || StringUtils.equalsIgnoreCase("MEDIAN", getName())) {
                switch (columnType) {
                    case Types.DECIMAL:
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        break;
                    default:
                        columnType = Types.DOUBLE;
                        break;
                }
            } else if (StringUtils.equalsIgnoreCase("COUNT", getName())) {
                columnType = Types.INTEGER;
            }
            return new AggregateResult(new ColumnMeta(-1, "", "", "", "", getName(), getName(), columnType, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
        }
        // Outside the aggregate case, getMinArgs is reported as the column type unchanged.
        return new AggregateResult(new ColumnMeta(-1, "", "", "", "", getName(), getName(), columnType, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null), null);
    }

    @Override
    public abstract Object evaluate(FunctionContext functionContext, Object[] args) throws Exception;

    @Override
    public boolean supportsNulls() {
        return true;
    }
}
