package DortaVio;

import java.util.LinkedHashSet;

/**
 * A set of conditions or operands the planner singles out (for example
 * those that cannot be pushed down).
 */
public class StatusSet extends LinkedHashSet<Object> {
}
