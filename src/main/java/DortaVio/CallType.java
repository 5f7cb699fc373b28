package DortaVio;

/**
 * What a call of a service is for: information about the source (schemas, capabilities) or the data
 * of a table.
 */
public enum CallType {
	CALL_INFO,
	CALL_TABLE_DATA
}
