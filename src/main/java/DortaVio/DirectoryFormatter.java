package DortaVio;

/**
 * The directory formatter: the directory of the path of the attribute value; see {@link GetDirNameFormatter}.
 */
public class DirectoryFormatter extends GetDirNameFormatter {
}
