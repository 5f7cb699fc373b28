package DortaVio;

/**
 * The transfer options of one REPLICATE batch: the options of a copy, with the temporary table
 * of the replication, the time-check column and whether the batch has an end date.
 */
public class ReplicateOptions extends TransferOptions {
	/** The temporary table that holds the statuses of the replication. */
	public String tempTable;
	/** Whether the batch covers a window that ends (rows up to an end date). */
	public boolean hasEndDate;
	/** 1: data truncation errors are ignored. */
	public int deleteFlags;
	/** 0 ascending, 1 descending. */
	public int sortOrder;
	/** The name of the time-check column, or null. */
	public String localeName;
}
