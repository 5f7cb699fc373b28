package DortaVio;

public class MergeUpdate extends JoinVisitable
{

	private ColumnList<Column> items;

	public MergeUpdate(ColumnList<Column> items)
	{
		super(StatementType.MERGE_UPDATE);

		this.items = items;
	}

	public ColumnList<Column> getItems()
	{
		return items;
	}


}
