/*
 * Builds an RSA key from two blob readers, taking exponent and modulus from the first and private
 * exponent, two primes and coefficient from the second, in that order. Any read failure becomes
 * WriteException 280. initialize(password) runs only after all six values are read.
 */
package DortaVio;

import java.math.BigInteger;

class PasswordProtectedKey extends RsaKeyBase {

    public PasswordProtectedKey(KeyBlobReader chunk1, KeyBlobReader chunk2, String password) {
        super();
        try {
            publicExponent = new BigInteger(1, chunk1.readBytes());
            modulus = new BigInteger(1, chunk1.readBytes());
            privateExponent = new BigInteger(1, chunk2.readBytes());
            primeP = new BigInteger(1, chunk2.readBytes());
            primeQ = new BigInteger(1, chunk2.readBytes());
            crtCoefficient = new BigInteger(1, chunk2.readBytes());
        } catch (Exception ex) {
            throw new WriteException(280, "Error decoding key: password was incorrect.");
        }

        initialize(password);
    }


}
