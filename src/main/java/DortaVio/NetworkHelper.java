package DortaVio;

public class NetworkHelper {
}
