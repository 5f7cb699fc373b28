package DortaVio;

/**
 * The parameters of a statement sent to a data source or a cache database.
 */
public class ParameterList extends ColumnList2 {
	public ParameterList() {
		super();
	}
}
