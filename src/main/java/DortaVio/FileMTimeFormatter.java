package DortaVio;

/**
 * The filemtime formatter: the last modification time of the file of the attribute value; see {@link GetFileMTimeFormatter}.
 */
public class FileMTimeFormatter extends GetFileMTimeFormatter {
}
