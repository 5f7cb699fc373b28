/*
 * Decodes LZMA-coded symbols from the range decoder into the byte window held in input, until that
 * window reaches its limit. Each step decodes one bit that chooses between a literal byte and a
 * match. A match carries either a freshly decoded distance or one of four recent distances, and
 * its bytes are copied from earlier output at the distance left in repDistances[0]. Probability
 * tables and the distance history live in the inherited state, and reset() clears them together
 * with the literal decoder and both length decoders. decode() also requires the range decoder to
 * be finished at the limit, while decodeToLimit() leaves it mid-stream for a further call.
 */
package DortaVio;

import java.io.IOException;

public final class LzmaDecoder extends LzmaDecoderState
{
  /**
   * Decoded bytes are written here and read back as match sources and as literal context.
   */
  public final RingBuffer input;

  public final RangeDecoder range;

  private final LiteralDecoder literal;

  private final LenDecoder lenState;

  /**
   * Lengths after a repeated distance use their own probabilities, apart from lenState, which is
   * used after a new distance.
   */
  private final LenDecoder repLenState;

  /**
   * lc and lp size the literal coder table; pb goes to the inherited state, which supplies the
   * mask used for posState.
   */
  public LzmaDecoder(RingBuffer input, RangeDecoder range, int lc, int lp, int pb)
  {
    super(pb);

    this.lenState = new LenDecoder();
    this.repLenState = new LenDecoder();

    this.input = input;
    this.range = range;
    this.literal = new LiteralDecoder(lc, lp);
    // Called here so every probability starts from its initial value before the first decode.
    reset();
  }

  @Override
  public void reset()
  {
    super.reset();
    this.literal.reset();
    this.lenState.reset();
    this.repLenState.reset();
  }

  public void decode()
    throws IOException
  {
    this.input.flushPending();
    while (this.input.hasRemaining()) {
      // posState is the low bits of the output position; with a mask of 3, position 10 gives
      // posState 2.
      int posState = this.input.position() & this.mask;
      if (this.range.decodeBit(this.bitProbs[this.rangeCoder.get()], posState) == 0) {
        this.literal.decodeSymbol();
      }
      else {
        // A 0 bit means a new distance and a 1 bit a repeated one; both paths leave the distance
        // to copy from in repDistances[0], so the copy below always reads slot 0.
        int length = this.range.decodeBit(this.repProbs, this.rangeCoder.get()) == 0 ? decodeDistance(posState) : decodeRep(posState);

        this.input.copyMatch(this.repDistances[0], length);
      }
    }
    // After the limit the range decoder must report itself finished; coded data left over means
    // the stream does not end where the window does, and that is treated as corruption.
    this.range.normalize();

    if (!this.range.isFinished())
      throw new CorruptedDataException();
  }

  /**
   * Decodes up to the limit of the window, like {@link #decode()}, but without requiring the
   * range decoder to be at its end there: for an LZMA stream (or LZMA2 chunk) longer than
   * what fits below the limit, decoded in several calls.
   */
  public void decodeToLimit()
    throws IOException
  {
    this.input.flushPending();
    while (this.input.hasRemaining()) {
      int posState = this.input.position() & this.mask;
      if (this.range.decodeBit(this.bitProbs[this.rangeCoder.get()], posState) == 0) {
        this.literal.decodeSymbol();
      }
      else {
        int length = this.range.decodeBit(this.repProbs, this.rangeCoder.get()) == 0 ? decodeDistance(posState) : decodeRep(posState);

        this.input.copyMatch(this.repDistances[0], length);
      }
    }
  }

  private int decodeDistance(int posState)
    throws IOException
  {
    this.rangeCoder.updateMatch();

    // Shifts the history down one slot, dropping the oldest, before slot 0 receives the new
    // distance: [a,b,c,d] becomes [a,a,b,c].
    this.repDistances[3] = this.repDistances[2];
    this.repDistances[2] = this.repDistances[1];
    this.repDistances[1] = this.repDistances[0];

    int len = this.lenState.decodeLen(posState);
    // The slot tree is chosen by the decoded length, so the length must be decoded first.
    int posSlot = this.range.decodeBitTree(this.posSlotProbs[lenToPosState(len)]);
    // Slots 0 to 3 are used directly as the distance.
    if (posSlot < 4) {
      this.repDistances[0] = posSlot;
    }
    else {
      // Higher slots give the top two bits and the number of low bits: slot 9 gives footerBits 3
      // and base (1|2)<<3 = 24, while slot 8 gives 16.
      int footerBits = (posSlot >> 1) - 1;
      this.repDistances[0] = ((posSlot & 0x1) | 0x2) << footerBits;
      // Slots below 14 read every footer bit through a per-slot reverse tree. Larger slots read
      // footerBits-4 direct bits, shifted above four aligned bits taken from alignProbs; for
      // example, slot 14 gives base 128, two direct bits and four align bits.
      if (posSlot < 14) {
        this.repDistances[0] |= this.range.decodeReverseBitTree(this.posProbs[(posSlot - 4)]);
      }
      else {
        this.repDistances[0] |= this.range.decodeDirectBits(footerBits - 4) << 4;
        this.repDistances[0] |= this.range.decodeReverseBitTree(this.alignProbs);
      }
    }
    return len;
  }

  private int decodeRep(int posState)
    throws IOException
  {
    // A repG0 bit of 0 keeps slot 0; a following repLong bit of 0 then means a one-byte match at
    // that distance, with no change to the history.
    if (this.range.decodeBit(this.repG0Probs, this.rangeCoder.get()) == 0) {
      if (this.range.decodeBit(this.repLongProbs[this.rangeCoder.get()], posState) == 0) {
        this.rangeCoder.updateShortRep();

        return 1;
      }
    }
    else {
      int distance;
      // The chosen distance moves to slot 0 and the slots before it shift down: taking slot 1
      // turns [a,b,c,d] into [b,a,c,d], slot 2 into [c,a,b,d], and slot 3 into [d,a,b,c].
      if (this.range.decodeBit(this.repG1Probs, this.rangeCoder.get()) == 0) {
        distance = this.repDistances[1];
      }
      else {
        if (this.range.decodeBit(this.repG2Probs, this.rangeCoder.get()) == 0) {
          distance = this.repDistances[2];
        }
        else
        {
          distance = this.repDistances[3];
          this.repDistances[3] = this.repDistances[2];
        }
        this.repDistances[2] = this.repDistances[1];
      }
      this.repDistances[1] = this.repDistances[0];
      this.repDistances[0] = distance;
    }
    // Every long repeat, including slot 0 with a repLong bit of 1, reads its length from
    // repLenState.
    this.rangeCoder.updateLongRep();
    return this.repLenState.decodeLen(posState);
  }

  private class LenDecoder extends LengthCoder
  {
    private LenDecoder()
    {
      super();
    }

    int decodeLen(int posState)
      throws IOException
    {
      // Two choice bits pick a band. The low and mid trees are chosen per posState, the high tree
      // is shared, and the offsets 2, 10 and 18 shift each tree's value into its band.
      if (LzmaDecoder.this.range.decodeBit(this.choice, 0) == 0) {
        return 2 + LzmaDecoder.this.range.decodeBitTree(this.lowCoders[posState]);
      }

      if (LzmaDecoder.this.range.decodeBit(this.choice, 1) == 0) {
        return 10 + LzmaDecoder.this.range.decodeBitTree(this.midCoders[posState]);
      }

      return 18 + LzmaDecoder.this.range.decodeBitTree(this.highCoder);
    }
  }

  private class LiteralDecoder extends BitTreeCoder
  {
    LiteralCoder[] literalCoders;

    LiteralDecoder(int lc, int lp)
    {
      super(lc, lp);

      // Shift binds looser than +, so the table has 1 << (lc + lp) entries, for example 8 for lc 3
      // and lp 0.
      this.literalCoders = new LiteralCoder[1 << lc + lp];
      for (int i = 0; i < this.literalCoders.length; i++)
        this.literalCoders[i] = new LiteralCoder();
    }

    void reset()
    {
      for (int i = 0; i < this.literalCoders.length; i++)
        this.literalCoders[i].reset();
    }

    void decodeSymbol()
      throws IOException
    {
      // The coder is chosen from the byte returned by peek(0) and the current position.
      int state = getState(LzmaDecoder.this.input.peek(0), LzmaDecoder.this.input.position());
      this.literalCoders[state].decodeLiteral();
    }

    private class LiteralCoder extends LiteralStates
    {
      private LiteralCoder()
      {
        super();
      }

      void decodeLiteral() throws IOException
      {
        int symbol = 1;
        // Plain literal: symbol starts at 1 and gains one bit per step, so the loop reads exactly
        // eight bits and ends at a value from 256 to 511 whose low byte is the result.
        if (LzmaDecoder.this.rangeCoder.isLiteral())
        {
          do symbol = symbol << 1 | LzmaDecoder.this.range.decodeBit(this.probs, symbol);
          while (symbol < 256);
        }
        else {
          // Matched literal: the byte at distance repDistances[0] guides the probabilities for as
          // long as the decoded bits agree with it.
          int matchByte = LzmaDecoder.this.input.peek(LzmaDecoder.this.repDistances[0]);
          int offset = 256;
          do
          {
            matchByte <<= 1;
            // After the shift, bit holds the next match-byte bit at position 0x100 (or 0 once
            // offset is 0), which selects the matched half of the table.
            int bit = matchByte & offset;
            int probIndex = offset + bit + symbol;
            int bitState = LzmaDecoder.this.range.decodeBit(this.probs, probIndex);
            symbol = symbol << 1 | bitState;
            // This equals offset &= (-bitState) ^ ~bit. offset stays 256 while the decoded bit
            // equals the match bit and drops to 0 at the first mismatch; after that, bit is always
            // 0 and the index is just symbol, as for a plain literal.
            offset &= (0 - bitState ^ 0xFFFFFFFF) ^ bit;
          }
          while (symbol < 256);
        }

        // The cast drops the leading 1 bit, leaving the decoded byte.
        LzmaDecoder.this.input.write((byte)symbol);
        LzmaDecoder.this.rangeCoder.updateLiteral();
      }
    }
  }
}
