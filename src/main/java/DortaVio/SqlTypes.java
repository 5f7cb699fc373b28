package DortaVio;

public class SqlTypes {
}
