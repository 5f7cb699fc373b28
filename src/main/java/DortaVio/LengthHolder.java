package DortaVio;

/**
 * Abstract base class holding a bit length.
 */
abstract class LengthHolder
{

    /**
     * -1 marks a bit length that has not been set.
     */
    protected int bitLength = -1;

    /**
     * Sets the bitLength.
     * @param bitLength The bitLength to set
     */
    public void setBitLength(int bitLength)
    {
        this.bitLength = bitLength;
    }

}
