/*
 * Adds no members to BigIntegerValue, so it behaves exactly like its superclass.
 */
package DortaVio;

class ExtBigIntegerAdapter
	extends BigIntegerValue
{

}
