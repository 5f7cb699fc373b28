package DortaVio;

public class TextUtil {
}
