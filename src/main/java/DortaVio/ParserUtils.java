package DortaVio;

public class ParserUtils {
}
