package DortaVio;

import java.math.BigInteger;

/**
 * Builds key parameters from the fields of a decoded private key, treating
 * each field as an unsigned big-endian integer.
 */
class DecodedKeyParams extends KeyParameters {
	public DecodedKeyParams(PrivateKeyData privateKey, String password) {
		try {
			// Null or empty fields leave the matching parameter unset. Signum 1 stops a leading
			// high bit from making the value negative.
			if (privateKey.a != null && privateKey.a.length > 0)
				b = new BigInteger(1, privateKey.a);
			if (privateKey.b != null && privateKey.b.length > 0)
				a = new BigInteger(1, privateKey.b);
			if (privateKey.h != null && privateKey.h.length > 0)
				c = new BigInteger(1, privateKey.h);

			if (privateKey.c != null && privateKey.c.length > 0)
				g = new BigInteger(1, privateKey.c);
			if (privateKey.d != null && privateKey.d.length > 0)
				h = new BigInteger(1, privateKey.d);

			if (privateKey.g != null && privateKey.g.length > 0)
				k = new BigInteger(1, privateKey.g);
		} catch (Exception e) {
			throw new WriteException(280,
					"Error decoding key: password was incorrect.");
		}

		// The password is applied only after all fields are decoded.
		a(password);
	}
}
