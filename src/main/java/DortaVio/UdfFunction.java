package DortaVio;

/**
 * A user-defined function of Cosmos DB (<code>udf.name(...)</code>): JavaScript stored in the
 * collection, which only the server runs. The engine accepts the call and pushes it down in
 * the Cosmos SQL it sends; it can't evaluate it itself.
 */
public class UdfFunction extends AbstractFunction {

    /**
     * @param name the name of the function, with its <code>udf.</code> prefix.
     */
    public UdfFunction(String name) {
        super(name, -99, 0, -1);
    }

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        throw new SqlException("Function", "The user-defined function " + getName()
            + " runs only in Cosmos DB: use it where the query is sent to the server.");
    }
}
