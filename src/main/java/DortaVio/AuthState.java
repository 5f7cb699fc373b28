package DortaVio;

import java.util.Hashtable;
import java.util.Map;

/**
 * Where an authentication stands. The login of a remoting client goes through the states
 * {@link #Initial}, {@link #SentScramble}, {@link #AuthSwitch}, {@link #Authenticated} or {@link #Failed};
 * an OAuth authorization keeps its parameters and tokens in an instance of its own.
 */
final class AuthState
{
	/** Nothing sent yet. */
	public static final AuthState Initial = new AuthState("Initial");
	/** The greeting with the scramble has been sent; the handshake response is awaited. */
	public static final AuthState SentScramble = new AuthState("SentScramble");
	/** An authentication method switch has been asked for; its answer is awaited. */
	public static final AuthState AuthSwitch = new AuthState("AuthSwitch");
	/** Logged in. */
	public static final AuthState Authenticated = new AuthState("Authenticated");
	/** The login failed. */
	public static final AuthState Failed = new AuthState("Failed");

	private final String name;
	private final Map<String, String> extraParameters = new Hashtable<String, String>();
	private final Map<String, Object> responseParameters = new Hashtable<String, Object>();
	private String tokenResponse;
	private String accessToken;
	private String refreshToken;
	private int expiresIn;

	private AuthState(String name)
	{
		this.name = name;
	}

	/**
	 * The OAuth state of an operation, with the tokens its inputs already hold.
	 */
	public static AuthState from(RowContext context)
	{
		AuthState s = new AuthState("OAuth");
		s.accessToken = context.getInput("OAuthAccessToken");
		s.refreshToken = context.getInput("OAuthRefreshToken");
		s.expiresIn = StringUtils.parseInt(context.getInput("ExpiresIn"), 0);
		return s;
	}

	/** Parameters added to the authorization request. */
	public Map<String, String> getExtraParameters()
	{
		return extraParameters;
	}

	/** The parameters of the token endpoint's answer. */
	public Map<String, Object> getResponseParameters()
	{
		return responseParameters;
	}

	public String getTokenResponse()
	{
		return tokenResponse;
	}

	public void setTokenResponse(String tokenResponse)
	{
		this.tokenResponse = tokenResponse;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

	public int getExpiresIn()
	{
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn)
	{
		this.expiresIn = expiresIn;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
