package DortaVio;

/**
 * A page reader of a table's script whose rows can be paged again on the client side
 * (ClientPagingMode).
 */
public interface ClientPageReader extends PageIterator {
}
