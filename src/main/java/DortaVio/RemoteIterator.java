package DortaVio;

/**
 * The stage of a query pipeline that reads a table of another data source:
 * the query pushed for the table runs on that source.
 */
public class RemoteIterator extends PushedQueryIterator {

	private final RemoteTable remote;

	public RemoteIterator(MetadataReader source, QueryPlanner planner, RemoteTable table, JoinType join,
			OperationContext context) {
		super(source, planner, table.getTable(), join, context);
		this.remote = table;
	}

	public RemoteTable getRemoteTable() {
		return remote;
	}
}
