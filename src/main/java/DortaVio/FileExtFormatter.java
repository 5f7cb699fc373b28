package DortaVio;

/**
 * The fileext formatter: the extension of the path of the attribute value; see {@link GetFileExtFormatter}.
 */
public class FileExtFormatter extends GetFileExtFormatter {
}
