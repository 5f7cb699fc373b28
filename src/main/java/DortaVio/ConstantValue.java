package DortaVio;

/**
 * An expression whose value does not depend on the rows: the planner can
 * evaluate it before the query runs.
 */
public interface ConstantValue {
}
