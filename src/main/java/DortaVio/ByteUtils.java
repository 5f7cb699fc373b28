package DortaVio;

public class ByteUtils {
}
