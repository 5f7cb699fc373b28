/*
 * Adds no members to BaseStore and serves only as a separate type.
 */
package DortaVio;

public interface DataStore extends BaseStore
{
}
