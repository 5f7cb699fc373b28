package DortaVio;

public class CoreUtils {
}
