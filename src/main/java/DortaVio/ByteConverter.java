package DortaVio;

public class ByteConverter {
}
