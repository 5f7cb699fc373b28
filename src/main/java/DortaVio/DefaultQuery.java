/*
 * Adds no members of its own, so it behaves exactly as QueryBase does.
 */
package DortaVio;

class DefaultQuery extends QueryBase {
}
