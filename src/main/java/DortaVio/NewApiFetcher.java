package DortaVio;

import java.util.Hashtable;

/**
 * The page fetcher of the table scripts of the new API: the script's results also reach the statement
 * through its callback.
 */
public class NewApiFetcher extends PageResult {

	public NewApiFetcher(SchemaLocator requester, QueryContext2 context, Object requestObject, Hashtable params,
			ResultCallback fragmentWriter) {
		super(requester, context, requestObject, params, fragmentWriter);
	}
}
