package DortaVio;

import java.util.Hashtable;

/**
 * The page fetcher of the table scripts of the first API: the script runs with the request's inputs.
 */
public class LegacyQueryFetcher extends PageResult {

	public LegacyQueryFetcher(SchemaLocator requester, QueryContext2 context, Object requestObject, Hashtable params) {
		super(requester, context, requestObject, params, null);
	}
}
