package DortaVio;

/**
 * Collects the operands of a WHERE predicate that the data source cannot
 * evaluate, so that they are evaluated first and passed as values.
 */
public class ConditionCollector extends StatusSet {
}
