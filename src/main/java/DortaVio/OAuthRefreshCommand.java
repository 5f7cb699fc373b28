/*
 * Runs an OAuth token refresh. A client is built from the query context and given the action
 * "refresh", prepare may add settings, and the client is run. writeTokens then copies the access
 * token, refresh token and expiry into the context.
 */
package DortaVio;

public class OAuthRefreshCommand implements Command {

	@Override
	public String getInfo() {

		return null;
	}

	@Override
	public void execute(QueryContext2 pageDataSource) throws SqlException {
		OAuthClient authConnector = OAuthClient.fromContext(pageDataSource);
		authConnector.setAction("refresh");
		prepare(pageDataSource, authConnector);

		OAuthRunner.run(authConnector, pageDataSource, true, 0);

		writeTokens(pageDataSource, authConnector);
	}

	public void prepare(QueryContext2 pageDataSource, OAuthClient authConnector) throws SqlException {
		// Override to add settings to the OAuth client.
	}

	public void writeTokens(QueryContext2 pageDataSource, OAuthClient authConnector) throws SqlException {
		pageDataSource.put("OAuthAccessToken", authConnector.getAccessToken());
		pageDataSource.put("OAuthRefreshToken", authConnector.getRefreshToken());
		// ExpiresIn is stored as text. pushRow after the three puts emits them together as one
		// row.
		pageDataSource.put("ExpiresIn", authConnector.getExpiresIn() + "");
		pageDataSource.pushRow();
	}

}
