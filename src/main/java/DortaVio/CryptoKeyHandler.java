package DortaVio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

/**
* Implementation based on Java Cryptography Architecture (JCA).
*/
class CryptoKeyHandler extends IndexedBuffer
{
	/**
	* SHA-1 DigestInfo prefix.
	*/
	private static final byte[] sha1DigestPrefix = new byte []
		{ 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05,
		0x00, 0x04, 0x14 };

	/**
	* SHA-256 digest prefix.
	*/
	private static final byte[] sha256DigestPrefix = new byte []
		{ 0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, 
		(byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 
		0x01, 0x05, 0x00, 0x04, 0x20 };

	/**
	* SHA-384 digest prefix.
	*/
	private static final byte[] sha384DigestPrefix = new byte []
		{ 0x30, 0x41, 0x30, 0x0D, 0x06, 0x09, 0x60, 
		(byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 
		0x02, 0x05, 0x00, 0x04, 0x30 };

	/**
	* SHA-512 digest prefix.
	*/
	private static final byte[] sha512DigestPrefix = new byte []
		{ 0x30, 0x51, 0x30, 0x0D, 0x06, 0x09, 0x60, 
		(byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 
		0x03, 0x05, 0x00, 0x04, 0x40 };

	/**
	* SHA-224 digest prefix.
	*/
	private static final byte[] sha224DigestPrefix = new byte []
		{ 0x30, 0x2D, 0x30, 0x0D, 0x06, 0x09, 0x60, 
		(byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 
		0x04, 0x05, 0x00, 0x04, 0x1C };

	/**
	* Algorithm name such as "RSA".
	*/
	private String algorithm;

	/**
	* Active private key.
	*/
	private PrivateKey privateKey;

	/**
	* Active public key.
	*/
	private PublicKey publicKey;

	/**
	* Signature object may be initialized.
	*/
	private Signature signer;

	/**
	* Cipher object may be initialized.
	*/
	private Cipher cipher;

	/**
	* Index of the EC curve: 0 for P-256, 1 for P-384, 2 for P-521.
	*/
	private int curveIndex;


	/**
	* Create a crypto key handler.
	* @param algorithm Algorithm such as "RSA"
	*/
	public CryptoKeyHandler(String algorithm)
	{
		// The name is upper-cased so that later equals("ECDH") and equals("RSA") checks match any
		// casing the caller uses.
		this.algorithm = algorithm.toUpperCase();
	}

	/**
	* Generate a new key for the algorithm used by this handler.
	* Only ECDH is supported; other algorithms return null.
	* @param includePublicKey True if the public key should be returned.
	* @return The key data as EcKeyData, or null.
	*/
	public Object generateKey(boolean includePublicKey) throws CryptoException3
	{
		if (algorithm.equals("ECDH") )
		{
			// Once a key exists, whether generated or imported, the same key is returned and no
			// new pair is made. Set the curve index before the first call.
			if (privateKey != null)
			{
				return buildKeyData(privateKey, includePublicKey
					? publicKey : null);
			}
			// An index outside 0..2 gives an empty curve name; any failure in getInstance or
			// initialize surfaces as CryptoException3.
			ECGenParameterSpec spec = new ECGenParameterSpec(
				getCurveName(curveIndex));

			KeyPairGenerator keyPairGen = null;			
			try
			{
				keyPairGen = KeyPairGenerator.getInstance(algorithm, "BCFIPS");								
				keyPairGen.initialize(spec, SecureRandom.getInstance( "DEFAULT", "BCFIPS" ));
			}
			catch (Exception badInit)
			{
				throw new CryptoException3(badInit.getMessage());
			}
			KeyPair pair = keyPairGen.generateKeyPair();
			privateKey = pair.getPrivate();
			publicKey = pair.getPublic();
			return buildKeyData(privateKey, includePublicKey
				? publicKey : null);
		}
		return null;
	}

	/**
	* Import a key object for use with this handler.
	* @param key Key data object.
	* @throws CryptoException3 on errors.
	*/
	public void importKey(Object key) throws CryptoException3
	{		
		try 
		{
			loadKey(key);
		}
		catch (Exception x)
		{
			throw new CryptoException3(x.getMessage());
		}		
	}

	/**
	* Returns the passed key converted into the appropriate format object.
	* @param privateKey Private key in java.security format.
	* @param publicKey Public key in java.security format.
	* @return Key data object.
	* Returns null if no private/public values were available.
	*/
	private Object buildKeyData(PrivateKey privateKey, PublicKey publicKey)
		throws CryptoException3
	{
		if (privateKey == null && publicKey == null)
		{
			return null;
		}

		// EC key data is produced only when the handler's stored private key is an EC key, even
		// when the caller passes only a public key; any other stored key gives null.
		if (this.privateKey instanceof ECPrivateKey)
		{
			EcKeyData key = new EcKeyData();
			if (privateKey != null)
			{
				// BigInteger.toByteArray can add a leading sign byte or drop leading zeros, so
				// every value goes through encodeFixed with the curve length. For example, a
				// 256-bit scalar with its top bit set comes out as 33 bytes.
				key.privateValue = EcKeyData.encodeFixed(
					(((ECPrivateKey)privateKey).getS().toByteArray()),
						EcKeyData.lengthFor(curveIndex));
			}
			if (publicKey != null)
			{
				key.publicX = EcKeyData.encodeFixed(
					((ECPublicKey)publicKey).getW()
						.getAffineX().toByteArray(),
					EcKeyData.lengthFor(curveIndex));
				key.publicY = EcKeyData.encodeFixed(
					((ECPublicKey)publicKey).getW()
					.getAffineY().toByteArray(),
					EcKeyData.lengthFor(curveIndex));
			}
			// The curve index recorded is the handler's, which also set the encoded lengths above.
			key.curveIndex = curveIndex;
			return key;				
		}
		return null;
	}


	/**
	* Load an RSA, EC or DSA key data object.
	* @param key Key data object.
	* @throws Exception on errors.
	*/
	private void loadKey(Object key) throws Exception
	{
		// A null key is a no-op that keeps the current keys.
		if (key == null)
		{
			return;
		}				
		KeyFactory kFact = null;
		KeySpec publicKeySpec = null;
		KeySpec privateKeySpec = null;
		if (key instanceof RsaKeyData)
		{
			RsaKeyData rsaKey = (RsaKeyData)key;
			kFact = KeyFactory.getInstance("RSA", "BCFIPS");
			if (!isEmpty(rsaKey.publicExponent))
			{
				publicKeySpec = new RSAPublicKeySpec(
					toBigInteger(rsaKey.modulus),
					toBigInteger(rsaKey.publicExponent));
			}
			if (!isEmpty(rsaKey.privateExponent))
			{
				// Without the public exponent and both primes, no CRT spec can be built.
				if (isEmpty(rsaKey.publicExponent)	
					|| isEmpty(rsaKey.prime1)
					|| isEmpty(rsaKey.prime2))
				{
					/* Without the public exponent and both primes,
					/ only a plain private key spec can be built.
					*/					
					privateKeySpec = new RSAPrivateKeySpec(
						toBigInteger(rsaKey.modulus),
						toBigInteger(rsaKey.privateExponent));	
				}
				else
				{
					BigInteger privateExponent = toBigInteger(
						rsaKey.privateExponent);
					/*
					/ Missing CRT values are computed:
					/ exponent1 = d mod (p - 1),
					/ exponent2 = d mod (q - 1),
					/ coefficient = q^-1 mod p.
					*/

					BigInteger prime1 = toBigInteger(rsaKey.prime1);
					BigInteger prime2 = toBigInteger(rsaKey.prime2);
					// The existing comment gives the formulas. With p=61, q=53 and d=2753:
					// exponent1 = 2753 mod 60 = 53, exponent2 = 2753 mod 52 = 49, and coefficient
					// = 53^-1 mod 61 = 38, since 53*38 = 2014 = 33*61 + 1.
					BigInteger exponent1 = isEmpty(rsaKey.exponent1)
						? privateExponent.mod(prime1.subtract(
							BigInteger.ONE))
						: toBigInteger(rsaKey.exponent1);

					BigInteger exponent2	= isEmpty(rsaKey.exponent2)			
						?privateExponent.mod(prime2.subtract(
							BigInteger.ONE))
						: toBigInteger(rsaKey.exponent2);
					// modInverse throws ArithmeticException when q has no inverse mod p, for
					// example when p equals q; importKey reports it as CryptoException3.
					BigInteger coefficient = isEmpty(rsaKey.coefficient)
						? prime2.modInverse(prime1)
						: toBigInteger(rsaKey.coefficient);
					privateKeySpec = new RSAPrivateCrtKeySpec(
						toBigInteger(rsaKey.modulus),
						toBigInteger(rsaKey.publicExponent),
						privateExponent,
						prime1,
						prime2,
						exponent1,
						exponent2,
						coefficient);	

				}
			}
		}
		else if (key instanceof EcKeyData)
		{			
			EcKeyData ecKey = (EcKeyData)key;
			// EC keys go through the ECDSA key factory, whether they are later used for signing or
			// for agreement.
			kFact = KeyFactory.getInstance("ECDSA", "BCFIPS");
			BigInteger publicX = null;
			BigInteger publicY = null;
			BigInteger privateVal = null;
			// The public point needs both coordinates; if only one is present, it is ignored.
			if (!isEmpty(ecKey.publicX) && !isEmpty(ecKey.publicY))
			{
				publicX = toBigInteger(ecKey.publicX);
				publicY = toBigInteger(ecKey.publicY);
			}
			if (!isEmpty(ecKey.privateValue))
			{
				privateVal = toBigInteger(ecKey.privateValue);
			}
			if ((publicX == null || publicY == null)	
				&& privateVal == null)
			{
				throw new CryptoException3("EC key data contained" 
					+ " no public or private values.");
			}
			// Curve parameters come from the key data's own curveIndex. The handler's curveIndex
			// is left unchanged, and buildKeyData still uses the handler's value.
			ECParameterSpec ecParameters = EcCurveParameters.getParameterSpec(
				ecKey.curveIndex);
			if (publicX != null && publicY != null)
			{
				publicKeySpec = new ECPublicKeySpec(
					new ECPoint(publicX, publicY),
					ecParameters);
			}
			if (privateVal != null)
			{
				privateKeySpec = new ECPrivateKeySpec(
					privateVal, ecParameters);
			}
		}
		else if (key instanceof DsaKeyData)
		{
			DsaKeyData dsaKey = (DsaKeyData)key;
			BigInteger p = null;
			BigInteger q = null;
			BigInteger g = null;
			BigInteger Y = null;
			BigInteger X = null;
			if (!isEmpty(dsaKey.prime))
			{
				p = toBigInteger(dsaKey.prime);
			}
			if (!isEmpty(dsaKey.subprime))
			{
				q = toBigInteger(dsaKey.subprime);
			}
			if (!isEmpty(dsaKey.base))
			{
				g = toBigInteger(dsaKey.base);
			}
			if (!isEmpty(dsaKey.publicValue))
			{
				Y = toBigInteger(dsaKey.publicValue);
			}
			if (!isEmpty(dsaKey.privateValue))
			{
				X = toBigInteger(dsaKey.privateValue);
			}
			// The domain parameters are required even when only a private value is given, because
			// Y and both specs are built from them.
			if (p == null || q == null	|| g == null)
			{
				throw new CryptoException3("DSA key data is"
					+ " missing one or more parameters.");
			}	
			if (Y == null && X == null)
			{
				throw new CryptoException3("DSA key data contained"
					+ " no public or private values.");
			}	
			// Only X was supplied, so Y is derived. With p=23, q=11, g=4 and X=3, Y = 4^3 mod 23 =
			// 18.
			if (Y == null)
			{
				/* No Y? Calculate Y = G^X modulo P */
				Y = g.modPow(X, p);
			}
			kFact = KeyFactory.getInstance("DSA", "BCFIPS");

			// DSA always yields a public key, either supplied or derived.
			publicKeySpec = new DSAPublicKeySpec(
				Y, p, q, g); 
			if (X != null)
			{
				privateKeySpec = new DSAPrivateKeySpec(
					X, p, q, g);				
			}
		}	
		// Only the kind of key whose spec was built is replaced. A public-only import keeps any
		// earlier private key, and an unrecognised key type builds no spec and changes nothing.
		if (publicKeySpec != null)
		{
			publicKey = kFact.generatePublic(publicKeySpec);	
		}		
		if (privateKeySpec != null)
		{
			privateKey = kFact.generatePrivate(privateKeySpec);	
		}
	}

	/**
	* Converts an unsigned big-endian byte array to a BigInteger.
	* @param data Array of bytes.
	* @return The value, or null if the array is null or empty.
	*/
	private static BigInteger toBigInteger(byte[] data)
	{
		if (isEmpty(data))
		{
			return null;
		}
		// Signum 1 reads the bytes as unsigned, so {0xFF} gives 255, not -1.
		return new BigInteger(1, data);
	}

	/**
	* Returns true if data array is null or empty.
	* @param data Array of bytes.
	* @return True if it is null or empty.
	*/
	private static boolean isEmpty(byte[] data)
	{
		return data == null || data.length == 0;
	}

	/**
	* Verify a signature using this handler.
	* @param message Message to verify.
	* @param hashAlgorithm Algorithm such as "SHA1"
	* @param response Response signature.
	* @return True if signature was fully verified.
	* @throws CryptoException3 on errors.
	*/
	public boolean verify(byte[] message, String hashAlgorithm
		, byte[] response) throws CryptoException3
	{
		try 
		{
			// This builds a name such as "SHA256withRSA", so the provider hashes the message
			// itself, unlike verifyDigest.
			signer = Signature.getInstance(hashAlgorithm
				+ "with" + algorithm, "BCFIPS");
			signer.initVerify(publicKey);
			signer.update(message);
			return signer.verify(DigestUtil.decodeSignature( response ));
		}
		catch (Exception e)
		{
			throw new CryptoException3(e.getMessage());
		}
	}

	/**
	* Sign a message digest.
	* @param message Digest to sign.
	* @param hashAlgorithm Algorithm such as "SHA1"
	* @param pss True if a pss signature is needed.
	* @param hashAlgorithmPss Hash such as "SHA256" for PSS.
	* @param saltLength Length of salt in PSS.
	* @return Signed message.
	* @throws CryptoException3 on errors.
	*/
	public byte[] sign(byte[] message, String hashAlgorithm
		, boolean pss, String hashAlgorithmPss, int saltLength)
		throws CryptoException3
	{
		try 
		{
			// With NONEwith the message is signed as given, so it must already be a digest made by
			// hashAlgorithm.
			signer = Signature.getInstance(
				  "NONEwith" + algorithm, "BCFIPS");
			signer.initSign(privateKey);		
			/* The NONE provider doesn't handle digest prefix
			/ packaging for PKCS1 so we have to prepend it.
			*/
			if (algorithm.equalsIgnoreCase("RSA"))
			{
				// The prefix must belong to the hash that produced the digest; a null
				// hashAlgorithm selects the SHA1 prefix.
				signer.update(getDigestPrefix(hashAlgorithm));
			}
			signer.update(message);
			return signer.sign();
		}
		catch (Exception e)
		{
			throw new CryptoException3(e.getMessage());
		}
	}

	/**
	* Verify the signature of a message digest without hashing it.
	* @param message Hash of contents to verify.
	* @param hashAlgorithm Hash used to create the digest.
	* @param response Response signature.
	* @return True if message had a valid signature.
	* @throws CryptoException3 on errors.
	*/
	public boolean verifyDigest(byte[] message, String hashAlgorithm
		, byte[] response) throws CryptoException3
	{
		try 
		{
			signer = Signature.getInstance(
				  "NONEwith" + algorithm, "BCFIPS");
			signer.initVerify(publicKey);		
			/* The NONE provider doesn't handle digest prefix
			/ packaging for PKCS1 so we have to prepend it.
			*/
			if (algorithm.equalsIgnoreCase("RSA"))
			{
				signer.update(getDigestPrefix(hashAlgorithm));
			}
			signer.update(message);
			return signer.verify(DigestUtil.decodeSignature( response ));
		}
		catch (Exception e)
		{
			throw new CryptoException3(e.getMessage());
		}
	}

	/**
	* Returns the DigestInfo prefix for a given digest type.
	* @param hashAlgorithm Digest algorithm such as "SHA256"; SHA1 if null.
	* @return Binary digest prefix.
	* @throws CryptoException3 on errors.
	*/
	private byte[] getDigestPrefix(String hashAlgorithm)
		throws CryptoException3
	{
		// Upper-casing lets "sha256" match. An empty string is neither null nor a known name, so
		// it ends in "Unsupported hash."; dashed names such as "SHA-256" do too.
		if (!StringUtils.isNullOrEmpty(hashAlgorithm))
		{
			hashAlgorithm = hashAlgorithm.toUpperCase();
		}
		if (hashAlgorithm == null || hashAlgorithm.equals("SHA1"))
		{
			return sha1DigestPrefix;
		}
		if (hashAlgorithm.equals("SHA256"))
		{
			return sha256DigestPrefix;
		}
		if (hashAlgorithm.equals("SHA384"))
		{
			return sha384DigestPrefix;
		}
		if (hashAlgorithm.equals("SHA512"))
		{
			return sha512DigestPrefix;
		}
		if (hashAlgorithm.equals("SHA224"))
		{
			return sha224DigestPrefix;
		}
		throw new CryptoException3("Unsupported hash.");
	}

	/**
	* Configure handler for a specific EC curve.
	* @param curveIndex Curve index: 0 for P-256, 1 for P-384, 2 for P-521.
	*/
	public void setCurveIndex(int curveIndex)
	{
		// There is no range check here; the value sets the curve used by generateKey and the
		// lengths used by buildKeyData.
		this.curveIndex = curveIndex;
	}

	/** 
	* Returns the curve name for the entered curve index.
	* @param curveIndex Curve index: 0 for P-256, 1 for P-384, 2 for P-521.
	*/
	private String getCurveName(int curveIndex)
	{
		if (curveIndex == 0)
		{
			return "secp256r1";
		}
		if (curveIndex == 1)
		{
			return "secp384r1";
		}
		if (curveIndex == 2)
		{
			return "secp521r1";
		}
		// Any index other than 0, 1 or 2 yields an empty name.
		return "";
	}


	/**
	* Wrap a key with RSA PKCS#1 padding.
	* OAEP padding is not supported.
	* @param outboundKey Key to wrap.
	* @param oaep Set true if OAEP padding should be included.
	* @param oaepLabel Non-empty for OAEP.
	* @param oaepHasher Hasher for OAEP.
	* @param oaepHashAlgorithm Hashing algorithm such as "SHA256"
	* @return Wrapped key.
	* @throws CryptoException3 on errors.
	*/
	public byte[] wrapKey(byte[] outboundKey, boolean oaep, byte[] oaepLabel
		, Object oaepHasher, String oaepHashAlgorithm)
		throws CryptoException3
	{
		if (!algorithm.equals("RSA"))
		{
			throw new CryptoException3("Only support RSA encrypt.");
		}
		if (oaep)
		{
			throw new CryptoException3("error in call OAEP encrypt.");		
		}
		try 
		{			
			if (cipher == null)
			{										
				// One cipher is shared by wrapKey and unwrapKey; the init on every call resets its
				// mode, so the two can alternate.
				cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding"
					, "BCFIPS");	
			}
			cipher.init(Cipher.WRAP_MODE, publicKey);
			// The "RSA" label only carries the raw bytes. SecretKeySpec rejects a null or empty
			// key with IllegalArgumentException, which is reported as CryptoException3.
			return cipher.wrap(new SecretKeySpec(
				outboundKey, "RSA"));
		}
		catch (Exception e)
		{
			throw new CryptoException3(e.getMessage());
		}
	}

	/**
	* Unwrap a key wrapped with RSA PKCS#1 padding.
	* OAEP padding is not supported.
	* @param inboundKey Key to unwrap.
	* @param oaep Set true if OAEP padding should be included.
	* @param oaepLabel Non-empty for OAEP.
	* @param oaepHasher Hasher for OAEP.
	* @param oaepHashAlgorithm Hashing algorithm such as "SHA256"
	* @return Unwrapped key.
	* @throws CryptoException3 on errors.
	*/
	public byte[] unwrapKey(byte[] inboundKey, boolean oaep, byte[] oaepLabel
		, Object oaepHasher, String oaepHashAlgorithm)
		throws CryptoException3
	{
		if (!algorithm.equals("RSA"))
		{
			throw new CryptoException3("Only support RSA decrypt.");		
		}
		if (oaep)
		{
			throw new CryptoException3("error in call OAEP decrypt.");		
		}
		try 
		{			
			if (cipher == null)
			{
								
				cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding"
					, "BCFIPS");
			}
			cipher.init(Cipher.UNWRAP_MODE, privateKey);
			return cipher.unwrap(inboundKey, "RSA", Cipher.SECRET_KEY)
				.getEncoded();
		}
		catch (Exception e)
		{
			throw new CryptoException3(e.getMessage());
		}
	}

	/**
	* Use a private key and public key to derive a session secret.
	* @param privateKey Private key made up of either private value
	* or secret value, plus public value.
	* @param publicKey Public key to use when deriving the secret.
	* @param cofactor True if cofactor key agreement is configured.
	* @return Derived secret.
	* @throws CryptoException3 on errors.
	*/
	public static byte[] deriveSecret(EcKeyData privateKey
		, EcKeyData publicKey, boolean cofactor)
		throws CryptoException3
	{
		try 
		{						
			// Both keys are interpreted on the private key's curve; the public key's curveIndex is
			// not read.
			String curveName = EcKeyData
				.curveNameFor(privateKey.curveIndex);			
			ECParameterSpec parms = EcCurveParameters.getParameterSpec(
				privateKey.curveIndex);

			EcPrivateParams privateKeyParms
				= new EcPrivateParams(
					toBigInteger(privateKey.hasPrivateValue() 
						? privateKey.privateValue 
						: privateKey.secretValue),
					toBigInteger(privateKey.publicX),
					toBigInteger(privateKey.publicY),	
					parms,
					curveName);
			
			EcPublicParams	publicKeyParms	
				= new EcPublicParams(
					toBigInteger(publicKey.publicX),
					toBigInteger(publicKey.publicY),	
					parms,
					curveName);
			
			KeyAgreement keyAgreement =
				KeyAgreement.getInstance(
					cofactor ? "ECCDH" : "ECDH", "BCFIPS");
			keyAgreement.init(privateKeyParms);
			keyAgreement.doPhase(publicKeyParms, true);
			return keyAgreement.generateSecret();
		}
		catch (Exception e)
		{
			throw new CryptoException3(e.getMessage());
		}
	}
};
