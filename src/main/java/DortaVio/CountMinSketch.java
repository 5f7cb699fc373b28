package DortaVio;

import java.util.Random;

public class CountMinSketch
{
    private int width;
    private int depth;

    private int[][] counts;
    private long[] hashMultipliers;
    private long[] hashOffsets;
    private StringHasher stringHasher;
    private int seed;

    final static int MERSENNE_PRIME = (1 << 31) - 1;

    /**
     * Constructs a count-min sketch.
     *
     * @param delta 1 - the probability that the estimate achieves the required error bounds
     * @param epsilon maximum percentage over-estimation of frequency
     */
    public CountMinSketch(double delta, double epsilon)
    {
        // Example: epsilon 0.01 gives width ceil(2.718 / 0.01) = 272, and delta 0.01 gives depth
        // ceil(ln 100) = ceil(4.61) = 5.
        width = (int) Math.ceil(Math.exp(1.0) / epsilon);
        depth = (int) Math.ceil(Math.log(1.0 / delta));
        initHashes();
        stringHasher = new StringHasher();
        counts = new int[depth][width];
    }

    /**
     * Adds a string to the count-min sketch.  Time complexity is correlated
     * to the length of the string.
     *
     * @param someString the string to count
     */
    public void add(String someString)
    {
        int hash = Math.abs(hashString(someString));

        for (int i = 0; i < depth; i++)
        {
            int index = bucketIndex(i, hash);
            counts[i][index]++;
        }
    }

    /**
     * Estimates the count for a string in the count-min sketch.
     *
     * @param key the string to look up
     * @return the estimated count
     */
    public int estimate(String key)
    {
        // Each row can only overcount because of collisions, so the smallest row is the closest
        // estimate. A string never added can still return a nonzero count.
        int min = Integer.MAX_VALUE;
        int hash = Math.abs(hashString(key));

        for (int i = 0; i < depth; i++)
        {
            int index = bucketIndex(i, hash);
            min = Math.min(counts[i][index], min);
        }

        return min;
    }

    private int hashString(String someString)
    {
        return stringHasher.hash(someString, seed);
    }
    
    private int bucketIndex(int i, int hash)
    {
        // The product is kept in a long because multiplier and hash are each below 2^31, so it
        // stays below 2^62.
        return (int) ((hashMultipliers[i] * hash + hashOffsets[i]) % MERSENNE_PRIME % width);
    }

    private void initHashes()
    {
        hashMultipliers = new long[depth];
        hashOffsets = new long[depth];
        Random generator = new Random();
        // The seed and the coefficients are random per instance, so two sketches map the same
        // string to different buckets and their counts cannot be merged.
        seed = generator.nextInt(Integer.MAX_VALUE);
        for (int i = 0; i < depth; i++)
        {
            hashMultipliers[i] = (long) (generator.nextDouble() * (MERSENNE_PRIME - 1));
            hashOffsets[i] = (long) (generator.nextDouble() * (MERSENNE_PRIME - 1));
        }
    }
}
