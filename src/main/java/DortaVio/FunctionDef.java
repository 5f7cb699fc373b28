/*
 * Describes a function that can be evaluated or aggregated, with its name, minimum and maximum
 * argument counts, return type code and aggregate, determinism and null-support flags.
 */
package DortaVio;

/**
 *  Definition of a scalar function.
 */
public interface FunctionDef {

    public Object evaluate(FunctionContext ctx, Object[] args) throws Exception;

    public CryptoParams aggregate(CryptoParams[] aggs) throws Exception;

    public String getName();

    public int getMinArgs();

    public int getMaxArgs();

    public int getReturnType();

    public boolean isAggregate();

    public boolean isDeterministic();

    public boolean supportsNulls();
}
