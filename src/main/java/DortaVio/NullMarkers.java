package DortaVio;

public class NullMarkers {
}
