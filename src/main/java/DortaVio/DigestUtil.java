package DortaVio;

public class DigestUtil {
}
