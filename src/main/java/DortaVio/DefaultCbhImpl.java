/*
 * Package-private CbhBase subclass that adds no members of its own.
 */
package DortaVio;

class DefaultCbhImpl extends CbhBase
{

}
