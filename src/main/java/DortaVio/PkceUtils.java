/*
 * Produces PKCE values: a verifier made of five concatenated random strings, a challenge method
 * name, and the challenge derived from the verifier.
 */
package DortaVio;

/**
 * Helper methods for generating PKCE (Proof Key for Code Exchange) values.
 */
public class PkceUtils {

	public static String generateVerifier() {
		StringBuilder verifier = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			try {
				verifier.append(StringUtils.randomString());
			} catch (SqlException ex1) {
			}
		}
		return verifier.toString();
	}

	public static String challengeMethod(PkceSettings props) {
		// Method code 1 selects S256; any other code is sent as plain.
		return props.getCodeChallengeMethod() == 1 ? "S256" : "plain";
	}

	public static String computeChallenge(PkceSettings props) throws SqlException {
		String challenge = props.getCodeVerifier();
		if (props.getCodeChallengeMethod() == 1)
			challenge = StringUtils.encodeBase64Url(DigestUtil.hash("SHA-256", StringUtils.toBytes(challenge)));
		return challenge;
	}
}
