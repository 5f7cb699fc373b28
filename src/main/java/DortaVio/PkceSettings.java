package DortaVio;

/**
 * The PKCE (Proof Key for Code Exchange) settings of an OAuth authorization: the code
 * verifier and the code challenge method (0 plain, 1 S256).
 */
class PkceSettings {

	private final int codeChallengeMethod;
	private final String codeVerifier;

	public PkceSettings(int codeChallengeMethod, String codeVerifier) {
		this.codeChallengeMethod = codeChallengeMethod;
		this.codeVerifier = codeVerifier;
	}

	/** 1 for S256, 0 for plain. */
	public int getCodeChallengeMethod() {
		return codeChallengeMethod;
	}

	public String getCodeVerifier() {
		return codeVerifier;
	}
}
