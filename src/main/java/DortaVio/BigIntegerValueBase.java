/*
 * Subclass of BigIntegerValue that declares no members, so it behaves exactly like its parent.
 */
package DortaVio;

class BigIntegerValueBase extends BigIntegerValue
{
}
