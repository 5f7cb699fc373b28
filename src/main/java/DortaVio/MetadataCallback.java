/*
 * Declares typed callbacks through which metadata records are handed to a receiver, one method per
 * record kind, with every field passed as a separate positional argument instead of a wrapper
 * object. None of the methods has a default body, so each implementer must define all nineteen,
 * and adding one breaks every existing implementation.
 */
package DortaVio;

/**
 * Receives metadata values through typed callbacks.
 * 
 *
 */
public interface MetadataCallback {
	/**
	 * Several callbacks share this shape: a leading type name and an integer position, followed by
	 * the value itself.
	 */
	public void onStringValue(String type, int tab, String var);
	public void onBooleanArray(String type, int tab, boolean[] var);
	/**
	 * Takes sixteen positional arguments, and several neighbouring parameters share a type, so
	 * callers and implementers must agree on this exact order because a swap would still compile.
	 */
	public void onTableInfo(String catalogName, String schemaName, String tableName, int tableType, long rows, String remarks, String typeCat, int ordinal, long flags, long pages, long bytes, int partitionKeyType, int sortOrder, String extra, boolean readOnly, int[] extraFlags);
	public void onIndexInfo(String catalogName, String schemaName, String tableName, boolean primary, int[] extra);
	public void onProcedureInfo(String catalogName, String schemaName, String name, boolean version, int[] extra);
	public void onIntValue(String type, int tab, String k);
	public void onParameter(String type, int tab, String v);
	public void onColumnIndex(String catalogName, String schema, String table, String k1, int[] extra);
	/**
	 * Takes nineteen arguments with repeated runs of int and long, so an argument passed out of
	 * order is not caught by the compiler.
	 */
	public void onColumnInfo(String catalogName, String schema, String table, int dataType, int precision, int flags, long sortOrder, String typeName, String remarks, int scale, long xmlSchema, long size, long dotInterp, int mode, int nullable, String t, String[] options, boolean value, int[] extra);
	public void onSequenceInfo(String catName, String schName, String k0, long kind, int list, int[] extra);
	public void onFunctionInfo(String catalogName, String schemaName, String name, boolean nullable, int[] extra);
	public void onTypeInfo(String catalogName, String schemaName, String typeName, String dataType, int type, boolean flag, int[] extra);
	public void onPrivilegeInfo(String catalogName, String schemaName, String tableName, long grantor, boolean grantable, int[] extra);
	/**
	 * Most arguments here are arrays rather than single values.
	 */
	public void onResultSetMeta(String null_flag, String alias, String columnLabel, int dataLength, int[] columnFlags, long[] description, String[] typeName, String[] schema, int[] table, long[] precision, long[] scale, long[] lengths, int[] isAutoIncrement, int[] radix, String[] metaData, int[] extra);
	public void onKeyInfo(String type, int index, String key, String value);
	public void onForeignKeyInfo(String foreignCat, String foreignSchema, String foreignTable, int keySeq, String[] types, int[] extra);
	public void onRoutineInfo(String nCol, String icon, String name, int interval, long creatorUserId, String tag, String item, int value, long id, long months, long flags, int group, int scale, String numberItemView, boolean defaultTransition, int[] extra);
	public void onPair(String title, String description);
	public void onRowSetEnd(String name, String type, String catalog, String schemaName, String tableName, boolean[] primaryKey, boolean[] urn, String[] issueType, String[] columnLabel, String act);
}
