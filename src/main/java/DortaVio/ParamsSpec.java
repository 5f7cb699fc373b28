package DortaVio;

public class ParamsSpec extends TypedPair {
    public ParamsSpec(Object first, Object second) {
        super(first, second, 3);
    }

}
