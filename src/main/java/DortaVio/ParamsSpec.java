/*
 * Pair of two values handed to PairBase together with the fixed value 3.
 */
package DortaVio;

public class ParamsSpec extends PairBase {
    public ParamsSpec(Object first, Object second) {
        super(first, second, 3);
    }

}
