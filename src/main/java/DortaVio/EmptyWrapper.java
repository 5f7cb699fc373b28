/*
 * Declares a WrapperNode subclass that adds no members of its own.
 */
package DortaVio;

class EmptyWrapper extends WrapperNode {}
