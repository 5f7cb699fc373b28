package DortaVio;

public class ByteUtil {
}
