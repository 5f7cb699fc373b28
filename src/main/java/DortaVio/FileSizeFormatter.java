package DortaVio;

/**
 * The filesize formatter: the size in bytes of the file of the attribute value; see {@link GetFileSizeFormatter}.
 */
public class FileSizeFormatter extends GetFileSizeFormatter {
}
