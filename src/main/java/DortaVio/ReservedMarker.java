/*
 * Empty package-private class with no members or behavior.
 */
package DortaVio;

class ReservedMarker {}
