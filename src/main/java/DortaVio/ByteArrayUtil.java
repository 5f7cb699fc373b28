package DortaVio;

public class ByteArrayUtil {
}
