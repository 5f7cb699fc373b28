package DortaVio;

import java.util.List;

/**
 * A condition made of a list of conditions that all must hold.
 */
public interface ListCondition {

	List<Condition> getOperands();
}
