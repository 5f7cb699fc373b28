package DortaVio;

import java.util.List;

/**
 * A plain SELECT over one or more tables.
 */
public interface SelectRelation {

	/** The tables of the FROM clause. */
	List<TableRef2> getTableRefs();

	/** The HAVING condition, or null. */
	Expression getHaving();
}
