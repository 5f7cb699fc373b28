/*
 * Runs an OAuth authorization for a command context and writes the tokens back as outputs. execute
 * builds an AuthState, adds a non-empty scope input and calls the prepare hook. It then authorizes
 * and passes the session to storeTokens, and subclasses may override both hooks. The session field
 * holds the state of the latest execute.
 */
package DortaVio;

public class OAuthAuthenticator2 implements Command {

	protected AuthState session;

	@Override
	public void execute(QueryContext2 rowContext) throws SqlException
	{
        session = AuthState.from(rowContext);
		if(!StringUtils.isNullOrEmpty(rowContext.getInput("scope")))
            session.getExtraParameters().put("scope", rowContext.getInput("scope"));
		prepare(rowContext, session);
		String authMode = rowContext.getInput("AuthMode");
		try
		{
            // Any AuthMode other than WEB, including a missing one, authorizes with mode 1, and
            // WEB uses mode 0.
            if(StringUtils.isNullOrEmpty(authMode) || !StringUtils.textEquals(authMode, "WEB"))
                OAuthFlow.authorize(session, rowContext, true, 1);
            else
            	OAuthFlow.authorize(session, rowContext, true, 0);
        } 
		catch(SqlException sqlException)
		{
			String err = (String)session.getResponseParameters().get("error");
			// An error parameter with no token response becomes a 500 error built from the cleaned
			// error text. A timeout message is replaced with a fuller hint, and any other failure
			// is rethrown unchanged.
			if(!StringUtils.isNullOrEmpty(err) && StringUtils.isNullOrEmpty(session.getTokenResponse()))
			{
				String errMsg = StringUtils.cleanMessage(err);
				err = (String)session.getResponseParameters().get("error");
				if(!StringUtils.isNullOrEmpty(err))
					errMsg = (new StringBuilder()).append(errMsg).append(" : ").append(StringUtils.cleanMessage(err)).toString();
				throw ErrorMessages.createError("500", errMsg);
			}
			if(sqlException.getMessage().equals("Timeout. Please try again."))
				throw ErrorMessages.createError("500", "Request timed out. Either there is a server issue, or you've entered wrong credentials or wrong callback url.");
			else
				throw sqlException;
		}
		storeTokens(rowContext, session);
	}

	public void prepare(RowContext rowContext, AuthState session)
		throws SqlException
	{
	}

	public void storeTokens(RowContext rowContext, AuthState session)
		throws SqlException
	{
        rowContext.setOutput("OAuthAccessToken", session.getAccessToken());
        rowContext.setOutput("OAuthRefreshToken", session.getRefreshToken());
        rowContext.setOutput("ExpiresIn", session.getExpiresIn() + "");
        rowContext.flush();
	}

	@Override
	public String getInfo()
	{
		return "";
	}

}
