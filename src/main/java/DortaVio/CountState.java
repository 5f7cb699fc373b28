package DortaVio;

import java.util.Hashtable;

/**
 * The counters of a relational JSON reader saved between two pages: the ids generated so far
 * and, by table, the names of the id columns and the index of each table path.
 */
public class CountState
{
	public final int[] counts;
	public final String[] tableNames;
	public final Hashtable<String, Integer> tableIndex;

	public CountState(int[] counts, String[] tableNames, Hashtable<String, Integer> tableIndex)
	{
		this.counts = counts == null ? null : counts.clone();
		this.tableNames = tableNames == null ? null : tableNames.clone();
		this.tableIndex = tableIndex == null ? null : new Hashtable<String, Integer>(tableIndex);
	}
}
