/*
 * Base class for a result statement that is both a Condition and a ConnectionOwner. It keeps the
 * connection expression it binds at construction and describes its single result column as a
 * boolean.
 */
package DortaVio;

import java.sql.Types;

public abstract class AbstractResultStatement extends BaseResultSet implements Condition, ConnectionOwner {
    Expression connection;

    public AbstractResultStatement(String catalog, Condition rows, Expression conn) {
        super(catalog, rows);
        bindExpression(conn);
        this.connection = conn;
    }

    @Override
    protected ColumnInfo2 createResultMeta(int pos, int type) {
        String absorbable = getDisplayName();
        // A null display name becomes an empty string, which then fills both name fields of the
        // column metadata.
        if (absorbable == null) {
            absorbable = "";
        }
        return new ColumnMeta(pos, "", "", absorbable, absorbable, getTypeName(), getSqlType(), Types.BOOLEAN, 0, 1, 0, 0, false, false, false, true, true, false, false, null, null, null);
    }

    @Override
    public Expression getConnection() {
        return this.connection;
    }

    @Override
    public abstract JoinItem getStatementOptions();
}
