/*
 * Adds no members to BaseComponent, so it behaves exactly like its superclass.
 */
package DortaVio;

class ExtComponentAdapter
	extends BaseComponent
{

}
