/*
 * Empty interface with no methods; implementing it only tags a type.
 */
package DortaVio;

interface Marker
{
}
