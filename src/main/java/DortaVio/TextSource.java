package DortaVio;

/**
 * Something that provides a text.
 */
interface TextSource {

    String getText();
}
