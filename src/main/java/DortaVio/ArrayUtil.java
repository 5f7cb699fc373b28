package DortaVio;

public class ArrayUtil {
}
