package DortaVio;

class CredentialEncoder extends LengthHolder {
	/**
	 * Builds a credential string from the user name and bearer token.
	 */
	public String buildCredentials(String user, String pass, String location) {
		// Adds "Bearer " only when it is missing, so a token that already carries it is not
		// prefixed twice.
		if (!location.startsWith("Bearer ")) {
			location = "Bearer " + location;
		}

		// Build the name=value pairs.
		String result = "user=" + user + (char) 1 + "auth=" + location + (char) 1 + (char) 1;

		// Encode the string when a bit length is set.
		if (bitLength != -1) {
			// A bitLength of -1 returns the char-1-separated pairs as plain text instead of
			// Base64.
			byte[] bytes = StringUtils.toBytes(result);
			bytes = StringUtils.copyOf(bytes);
			result = StringUtils.toBase64(bytes);
		}

		return result;
	}
}
