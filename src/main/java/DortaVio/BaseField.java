package DortaVio;

/**
 * Base of the descriptions of a field (column) of a protocol row.
 */
public abstract class BaseField
{
}
