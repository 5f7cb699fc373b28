/*
 * Package-private subclass of DriverBase that adds no members of its own.
 */
package DortaVio;

class DriverStub extends DriverBase
{
}
