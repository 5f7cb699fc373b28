package DortaVio;

/**
 * A cipher running over a message in steps: transformBlock transforms part of it into an output
 * array, transformFinal transforms the last part and returns it.
 */
public interface CipherTransform
{
    /** Transforms length octets of input into output; returns the number of octets written. */
    int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception;

    /** Transforms the last length octets of input. */
    byte[] transformFinal(byte[] input, int offset, int length) throws Exception;
}
