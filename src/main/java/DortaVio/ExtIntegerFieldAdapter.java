/*
 * Adds no members to IntegerField, so it behaves exactly like its superclass.
 */
package DortaVio;

class ExtIntegerFieldAdapter
	extends IntegerField
{

}
