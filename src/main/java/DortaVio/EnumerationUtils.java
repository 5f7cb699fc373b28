package DortaVio;

public class EnumerationUtils {
}
