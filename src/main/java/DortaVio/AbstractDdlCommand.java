package DortaVio;

import java.util.Hashtable;

/**
 * DDL commands should be derived from this.
 */
public abstract class AbstractDdlCommand extends AbstractStatement implements Command {
	
    /**
     * Runs the statement and publishes an empty result.
     * 
     * @throws SqlException
     */
    @Override
    public void execute(QueryContext2 rctx) throws SqlException {
        // validate runs after prepare and before the empty result is published; an exception from
        // either means nothing is published.
        prepare(rctx);
        validate();
        // The empty column map means DDL statements report no result columns.
        ColumnCatalog.publishResult(rctx,new Hashtable<String, ColumnDescriptor>(), new Object());
    }

    /**
     * Nothing to release by default.
     */
    @Override
    public void close() throws SqlException {
    }

    /**
     * Hook for subclasses, called before the result is published.
     */
     public void validate() throws SqlException {
    }

    @Override
    public String getDescription() {
        return "";
    }
}
