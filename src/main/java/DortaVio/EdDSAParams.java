/*
 * Parameter spec holding an EdDSA algorithm code. The constructor accepts only 3, 4, 5 or 6 and
 * throws CipherStateException with code 280 for any other value.
 */
package DortaVio;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class EdDSAParams implements Serializable, AlgorithmParameterSpec
{
	private int algorithm = 0;

	public EdDSAParams(int a_algorithm)
	{
		if (a_algorithm != 3 && a_algorithm != 4 && a_algorithm != 5 && a_algorithm != 6) {
			throw new CipherStateException(280, "Invalid EdDSA algorithm.");
		}

		algorithm = a_algorithm;
	}

	public int getAlgorithm()
	{
		return algorithm;
	}
}
