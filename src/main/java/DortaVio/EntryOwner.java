package DortaVio;

/**
 * The object a key/value entry belongs to.
 */
interface EntryOwner
{
}
