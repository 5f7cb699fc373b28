package DortaVio;

/**
 * SHA-256 hash generator.
 */
public class Sha256Engine extends BaseDigestVariant {
  protected int[] hashState = new int[8];
  private int bufferLength = 0;
  private byte[] buffer = new byte[64];
  private int bitCountHigh = 0;
  private int bitCountLow = 0;
  private boolean finished = false;
  private boolean overflowed = false;

  public Sha256Engine() {
    // digest size in bits
    this.digestLength = 256;
    try {
      reset();
    } catch (Exception e) {}
  }

  protected void copyInto(Sha256Engine sha254) {
    for (int i = 0; i < this.hashState.length; i++) {
      sha254.hashState[i] = this.hashState[i];
    }
    sha254.bufferLength = this.bufferLength;
    for (int i = 0; i < this.buffer.length; i++) {
      sha254.buffer[i] = this.buffer[i];
    }
    sha254.bitCountHigh = this.bitCountHigh;
    sha254.bitCountLow = this.bitCountLow;
    sha254.finished = this.finished;
    sha254.overflowed = this.overflowed;
  }

  @Override
  public Object clone()
      throws CloneNotSupportedException {
    Sha256Engine sha254 =
        new Sha256Engine();
    this.copyInto(sha254);
    return sha254;
  }

  @Override
  public void reset()
      throws CryptoException3 {
    bitCountLow = bitCountHigh = bufferLength = 0;

    hashState[0] = 0x6a09e667;
    hashState[1] = 0xbb67ae85;
    hashState[2] = 0x3c6ef372;
    hashState[3] = 0xa54ff53a;
    hashState[4] = 0x510e527f;
    hashState[5] = 0x9b05688c;
    hashState[6] = 0x1f83d9ab;
    hashState[7] = 0x5be0cd19;

    finished = false;
    overflowed = false;
  }

  public final static int[] ROUND_CONSTANTS = {
      0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1,
      0x923F82A4, 0xAB1C5ED5, 0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3,
      0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174, 0xE49B69C1, 0xEFBE4786,
      0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
      0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147,
      0x06CA6351, 0x14292967, 0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13,
      0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85, 0xA2BFE8A1, 0xA81A664B,
      0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
      0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A,
      0x5B9CCA4F, 0x682E6FF3, 0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208,
      0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2};

  private int rotr(final int x, final int n) {
    return (x >>> n | x << (32 - n));
  }

  @Override
  protected byte[] digest() {
    if (!finished) {
      finishPadding();
      for (int i = 0; i < buffer.length; i++) {
        buffer[i] = 0;
      }
      bitCountLow = bitCountHigh = 0;
      finished = true;
    }
    digestValue = new byte[digestLength / 8];
    for (int i = 0; i < digestValue.length; i++) {
      digestValue[i] = (byte) (hashState[i >>> 2] >>> ((3 - (i & 3)) << 3));
    }
    return digestValue;
  }

  @Override
  protected void update(final byte[] in, int offset, int len) {
    if (in == null) {
      throw new NullParameterException("data");
    }
    while (len > 0 && !overflowed) {
      len--;
      buffer[bufferLength++] = in[offset++];
      bitCountLow += 8;
      if (bitCountLow == 0) {
        bitCountHigh++;
        if (bitCountHigh == 0) {
          overflowed = true;
        }
      }
      if (bufferLength == 64) {
        processBlock();
      }
    }
  }

  private void processBlock() {
    int[] w = new int[64];
    for (int i = 0; i < 16; i++) {
      w[i] = (buffer[i * 4] << 24) & 0xff000000;
      w[i] |= (buffer[i * 4 + 1] << 16) & 0xff0000;
      w[i] |= (buffer[i * 4 + 2] << 8) & 0xff00;
      w[i] |= (buffer[i * 4 + 3]) & 0xff;
    }

    for (int i = 16; i < 64; i++) {
      int s0 = rotr(w[(i - 15)], 7) ^ rotr(w[(i - 15)], 18) ^ (w[i - 15] >>> 3);
      int s1 = rotr(w[(i - 2)], 17) ^ rotr(w[(i - 2)], 19) ^ (w[i - 2] >>> 10);
      w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }

    int a = hashState[0];
    int b = hashState[1];
    int c = hashState[2];
    int d = hashState[3];
    int e = hashState[4];
    int f = hashState[5];
    int g = hashState[6];
    int h = hashState[7];

    for (int i = 0; i < 64; i++) {
      int s0 = rotr(a, 2) ^ rotr(a, 13) ^ rotr(a, 22);
      int maj = (a & b) ^ (a & c) ^ (b & c);
      int t2 = s0 + maj;
      int s1 = rotr(e, 6) ^ rotr(e, 11) ^ rotr(e, 25);
      int ch = (e & f) ^ ((~e) & g);
      int t1 = h + s1 + ch + ROUND_CONSTANTS[i] + w[i];

      h = g;
      g = f;
      f = e;
      e = d + t1;
      d = c;
      c = b;
      b = a;
      a = t1 + t2;
    }

    hashState[0] += a;
    hashState[1] += b;
    hashState[2] += c;
    hashState[3] += d;
    hashState[4] += e;
    hashState[5] += f;
    hashState[6] += g;
    hashState[7] += h;
    bufferLength = 0;
  }

  private void finishPadding() {
    if (bufferLength > 55) {
      buffer[bufferLength++] = (byte) 0x80;
      while (bufferLength < 64) {
        buffer[bufferLength++] = (byte) 0x00;
      }
      processBlock();
      while (bufferLength < 56) {
        buffer[bufferLength++] = (byte) 0x00;
      }
    } else {
      buffer[bufferLength++] = (byte) 0x80;
      while (bufferLength < 56) {
        buffer[bufferLength++] = (byte) 0x00;
      }
    }
    buffer[56] = (byte) (bitCountHigh >>> 24);
    buffer[57] = (byte) (bitCountHigh >>> 16);
    buffer[58] = (byte) (bitCountHigh >>> 8);
    buffer[59] = (byte) (bitCountHigh);
    buffer[60] = (byte) (bitCountLow >>> 24);
    buffer[61] = (byte) (bitCountLow >>> 16);
    buffer[62] = (byte) (bitCountLow >>> 8);
    buffer[63] = (byte) (bitCountLow);
    processBlock();
  }
}
