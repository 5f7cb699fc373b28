package DortaVio;

/**
 * Base of the value holders.
 */
public class HolderBase {
}
