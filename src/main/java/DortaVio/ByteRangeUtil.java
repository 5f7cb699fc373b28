package DortaVio;

public class ByteRangeUtil {
}
