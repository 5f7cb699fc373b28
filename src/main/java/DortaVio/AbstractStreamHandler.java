/*
 * Abstract subclass of HandlerBase that adds no members of its own.
 */
package DortaVio;

public abstract class AbstractStreamHandler extends HandlerBase
{
}
