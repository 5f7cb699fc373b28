package DortaVio;

public class Utils {
}
