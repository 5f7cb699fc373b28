package DortaVio;

/**
 * A cache database that is itself a CData driver: it reports its identifier pattern in
 * SYS_SQLINFO, which is read with a compiled query.
 */
public interface CosmosDbMetaData extends MetaDataProvider {
	QueryRequest compile(QueryStatement statement) throws Exception;

	ResultSetWrapper execute(QueryRequest request, ColumnList2 parameters, int fetchSize) throws Exception;
}
