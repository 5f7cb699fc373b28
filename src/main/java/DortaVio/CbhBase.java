package DortaVio;

/**
 * Base of the callback handler implementations.
 */
class CbhBase
{
}
