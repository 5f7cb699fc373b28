package DortaVio;

public interface RowValueListener extends ResultListener 
{
	public void onRowValues (int index, String[] values);
}
