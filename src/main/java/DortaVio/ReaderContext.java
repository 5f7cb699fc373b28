package DortaVio;

/**
 * The connection context a CROSS APPLY cursor reads for.
 */
public interface ReaderContext extends DateRangeContext {
}
