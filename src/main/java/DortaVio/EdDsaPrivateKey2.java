/*
 * Holds an EdDSA private key as raw private and public byte arrays plus a parameter object. It
 * encodes them through EdDsaKeyInfo, using the identifier AlgorithmRegistry gives for the
 * parameters' algorithm.
 */
package DortaVio;

import java.security.PrivateKey;

class EdDsaPrivateKey2 implements PrivateKey
{
  private EdDsaParams keyParams;
  private byte[] privateKeyBytes;
  private byte[] publicKeyBytes;
  private String curveName;
  
  public EdDsaPrivateKey2(byte[] privateBytes, byte[] publicBytes, String curve, EdDsaParams params)
  {
    this.keyParams = params;
    // The arrays are stored as passed, without copying, and getKeyBytes returns that same private
    // array.
    this.privateKeyBytes = privateBytes;
    this.publicKeyBytes = publicBytes;
    this.curveName = curve;
  }

  public int keySize()
  {
    return this.privateKeyBytes == null ? 0 : this.privateKeyBytes.length;
  }

  public byte[] getEncoded()
  {
    EdDsaKeyInfo info = new EdDsaKeyInfo();
    info.algorithm = AlgorithmRegistry.getIdentifier(this.keyParams.getAlgorithm());
    info.privateKey = this.privateKeyBytes;
    info.publicKey = this.publicKeyBytes;

    return info.encode();
  }

  public byte[] getKeyBytes()
  {
    return this.privateKeyBytes;
  }

  public EdDsaParams getParams()
  {
    return this.keyParams;
  }

  public String getAlgorithm()
  {
    return "EdDSA";
  }

  public String getFormat()
  {
    return "";
  }
}
