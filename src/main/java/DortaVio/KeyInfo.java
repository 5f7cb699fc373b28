package DortaVio;

/**
 * Key information of a table that query executors return to the metadata layer
 * (see QueryExecutor.getKeyInfo); the metadata cache passes it on as it is.
 */
class KeyInfo
{
    public KeyInfo()
    {
    }
}
