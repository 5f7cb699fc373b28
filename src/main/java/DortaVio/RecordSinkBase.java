package DortaVio;

/**
 * Base of the record sink interfaces.
 */
public interface RecordSinkBase {
}
