/*
 * Abstract subclass of AbstractKeyEngine that adds no members of its own.
 */
package DortaVio;

public abstract class AbstractProviderBase extends AbstractKeyEngine {
}
